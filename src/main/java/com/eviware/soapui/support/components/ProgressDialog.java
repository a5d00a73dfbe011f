/*
 * Shows a modal progress dialog over the main frame while a background task runs and reports into
 * it. A caller hands either a legacy Worker, which is wrapped in a SwingWorkerDelegator, or a
 * SwingWorker to run; run starts the task first and then shows the dialog. The task side calls
 * setProgress, which passes its updates to the event thread. When cancelling is allowed, both the
 * Cancel button and the window close button run CancelAction, which cancels whichever task is
 * held, drops the references and disposes the dialog.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.impl.wsdl.actions.ButtonAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.SwingWorkerDelegator;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressDialog;
import com.eviware.x.dialogs.XProgressMonitor;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class ProgressDialog extends JDialog implements XProgressDialog, XProgressMonitor {
    /**
     * These fields are volatile because they are written on the thread that calls run and read on
     * the event thread by the cancel action and by progress updates.
     */
    protected volatile JProgressBar progressBar;
    private volatile JButton cancelButton;
    private volatile Worker worker;
    private volatile SwingWorker<?, ?> swgWorker;

    public ProgressDialog(String title, String label, int length, String initialValue, boolean allowCancel)
            throws HeadlessException {
        // Modal and owned by the main frame, so the frame takes no input while the dialog is
        // visible.
        super(UISupport.getMainFrame(), title, true);
        setIconImage(UISupport.createImageIcon("/ready-api-icon-16.png").getImage());
        // Closing the window does nothing by itself; only when allowCancel is set is windowClosing
        // routed to the cancel action below.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The bar ranges from 0 to length, so setProgress values are measured against length;
        // initialValue becomes the bar's first string.
        progressBar = new JProgressBar(0, length);
        JPanel panel = UISupport.createProgressBarPanel(progressBar, 10, true);
        progressBar.setString(initialValue);
        getContentPane().setLayout(new BorderLayout());
        JLabel progressLabel = new JLabel(label);
        progressLabel.setBorder(BorderFactory.createEmptyBorder( 10, 10, 0,10));
        getContentPane().add(progressLabel, BorderLayout.NORTH);
        getContentPane().add(panel, BorderLayout.CENTER);
        if (allowCancel) {
            ButtonBarBuilder builder = ButtonBarBuilder.createLeftToRightBuilder();
            builder.addGlue();
            CancelAction cancelAction = new CancelAction();
            // Without allowCancel, cancelButton stays null, which is why setCancelLabel checks it.
            cancelButton = ButtonFactory.createModalDialogPrimaryButton().withAction(cancelAction);
            builder.addFixed(cancelButton);
            builder.addGlue();
            MatteBorder btnPanelBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.getDefaultBorderColor());
            Border btnPanelPadding = BorderFactory.createEmptyBorder(12, 12,12, 12);
            builder.setBorder(BorderFactory.createCompoundBorder(btnPanelBorder, btnPanelPadding));
            getContentPane().add(builder.getPanel(), BorderLayout.SOUTH);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Passing null is harmless because CancelAction never reads its event.
                    cancelAction.actionPerformed(null);
                }
            });
        }
    }

    @Override
    @Deprecated(forRemoval = true)
    public void run(Worker worker) {
        // The worker is stored before the task starts so that a cancel during the run reaches it;
        // finished clears it so that a later cancel no longer calls onCancel on a completed
        // worker.
        this.worker = worker;
        SwingWorkerDelegator swingWorker = new SwingWorkerDelegator(this, this, worker) {
            @Override
            public void finished() {
                super.finished();
                ProgressDialog.this.worker = null;
            }
        };
        // The task starts before the dialog is shown, because setVisible(true) on a modal dialog
        // does not return until the dialog is hidden.
        swingWorker.start();
        showDialog();
    }

    public void run(SwingWorker<?, ?> swgWorker) {
        this.swgWorker = swgWorker;
        // execute schedules the task on a background thread and returns at once, so the dialog can
        // then be shown while the task runs.
        this.swgWorker.execute();
        showDialog();
    }

    protected void showDialog() {
        // Packs before showing so the dialog is sized to its content before setVisible centers it.
        UISupport.invokeAndWaitIfNotInEDT(() -> {
            pack();
            setVisible(true);
        });
    }

    @Override
    public void setProgress(final int value, final String string) {
        // Updates may arrive from the worker thread, so they are queued to the event thread; pack
        // then resizes the dialog to fit a longer progress string.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setValue(value);
                progressBar.setString(string);
                pack();
            }
        });
    }

    @Override
    public void setDeterminate() {
        progressBar.setIndeterminate(false);
    }

    public void setIndeterminate() {
        progressBar.setIndeterminate(true);
    }

    @Override
    public void setVisible(boolean visibility) {
        if (visibility) {
            // Centered every time it is shown, so the position follows the size that pack set.
            UISupport.centerDialog(this);
        }
        super.setVisible(visibility);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    private class CancelAction extends AbstractAction {
        public CancelAction() {
            super("Cancel");
            // Tags the action with the CANCEL button type under the buttonActionName key.
            putValue("buttonActionName", ButtonAction.TYPE.CANCEL);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Either run method may have stored a task, so both kinds are checked; cancel(true)
            // allows the SwingWorker's thread to be interrupted.
            if (worker != null) {
                worker.onCancel();
            }
            if (swgWorker != null) {
                swgWorker.cancel(true);
            }
            releaseWorkers();
            ProgressDialog.this.dispose();
        }
    }

    @Override
    public void setCancelLabel(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    /**
     * Drops both task references so that later cancel calls reach neither task; the cancel action
     * calls this before dispose.
     */
    public void releaseWorkers() {
        if (worker != null) {
            worker = null;
        }
        if (swgWorker != null) {
            swgWorker = null;
        }
    }
}
