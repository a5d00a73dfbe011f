/*
 * Bridges a Worker onto SwingWorker: start() schedules the task, doInBackground runs
 * worker.construct with the monitor on a background thread, and SwingWorker then calls done() on
 * the event thread, which logs any failure and calls finished() to hide the dialog and notify the
 * worker. An instance runs at most once, as SwingWorker does not run the same object twice, so
 * each task needs a new delegator.
 */
package com.eviware.soapui.support.swing;

import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressDialog;
import com.eviware.x.dialogs.XProgressMonitor;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Worker off the event thread, reporting to the given monitor, and hides the progress
 * dialog once the worker is done.
 */
public class SwingWorkerDelegator extends SwingWorker<Object, Void> {
    private static final Logger log = LoggerFactory.getLogger(SwingWorkerDelegator.class);

    private final XProgressMonitor monitor;
    private final XProgressDialog dialog;
    private final Worker worker;

    public SwingWorkerDelegator(XProgressMonitor monitor, XProgressDialog dialog, Worker worker) {
        this.monitor = monitor;
        this.dialog = dialog;
        this.worker = worker;
    }

    public void start() {
        execute();
    }

    @Override
    protected Object doInBackground() {
        // SwingWorker keeps the result, and done() reads it back through get(); an exception
        // thrown here surfaces there wrapped in ExecutionException.
        return worker.construct(monitor);
    }

    @Override
    protected void done() {
        // get() is called only to surface failures, and the result itself is discarded.
        // Interruption and cancellation are swallowed, and finished() runs in every case, so the
        // dialog is hidden even when the worker fails.
        try {
            get();
        } catch (ExecutionException e) {
            log.error("Worker failed", e.getCause());
        } catch (Exception ignored) {
        }
        finished();
    }

    /**
     * Runs on the event thread. A dialog that is not shown yet is hidden as soon as it opens, so a
     * worker that ends before its dialog appears does not leave the dialog open.
     */
    public void finished() {
        if (dialog instanceof Window window && !window.isShowing()) {
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    // The listener removes itself, so it acts only on the first opening, and a
                    // later reuse of the dialog is not hidden.
                    window.removeWindowListener(this);
                    window.setVisible(false);
                }
            });
        } else if (dialog != null) {
            dialog.setVisible(false);
        }
        worker.finished();
    }
}
