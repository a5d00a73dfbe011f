/*
 * Shows a modal login dialog that asks the user to finish logging in in a browser and optionally
 * type a login code. The constructor builds a centred column of labels and a text field, plus a
 * right-aligned Cancel/Ok strip along the bottom. Ok copies the field's text into code and hides
 * the dialog, while Cancel only hides it. BrowserLoginDialogRunnable creates and shows the dialog
 * on run. It also accepts a notification string as the code and hides the dialog for it, so the
 * caller can read the result through getCode.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.event.BrowserEventListener;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserLoginDialog extends JDialog {
    private static final Logger logger = LoggerFactory.getLogger(BrowserLoginDialog.class);
    public static final String LOGIN = "Login";
    private JTextField codeTextField;
    private JPanelBuilder panelBuilder = new JPanelBuilder();
    /**
     * Stays null until Ok is pressed or a notification arrives, so a Cancel or window close leaves
     * it null.
     */
    private String code;

    BrowserLoginDialog() {
        // With no main frame available, a new TaskBarFrame becomes the owner so the modal dialog
        // still has a parent window.
        super(UISupport.getMainFrame() == null ? new TaskBarFrame(LOGIN, null) : UISupport.getMainFrame(), LOGIN, true);
        init();
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel containerPanel = prepareDialogContent();
        mainPanel.add(containerPanel, BorderLayout.CENTER);
        prepareButtons(mainPanel);
        add(mainPanel);
    }

    private void init() {
        logger.debug("Initializing BrowserLoginDialog");
        setSize(400, 300);
        setLocationRelativeTo(UISupport.getMainFrame());
        setModal(true);
        // Closing from the title bar disposes the dialog without touching code.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private JPanel prepareDialogContent() {
        JPanel containerPanel = new JPanel(new MigLayout("fillx, wrap, insets 15"));
        prepareContinueLabel(containerPanel);
        prepareSeparator(containerPanel);
        prepareCodeTextFieldLabel(containerPanel);
        prepareCodeTextField(containerPanel);
        return containerPanel;
    }

    private void prepareCodeTextField(JPanel containerPanel) {
        codeTextField = TextFieldFactory.createTextField();
        containerPanel.add(codeTextField, "growx");
    }

    private void prepareCodeTextFieldLabel(JPanel containerPanel) {
        JLabel codeTextFieldLabel = new JLabel("You can input login code below:");
        codeTextFieldLabel.setHorizontalAlignment(SwingConstants.CENTER);
        containerPanel.add(codeTextFieldLabel, "growx");
    }

    private void prepareSeparator(JPanel containerPanel) {
        JSeparator separator = new JSeparator();
        separator.setOrientation(JSeparator.HORIZONTAL);
        containerPanel.add(separator, "growx");
    }

    private void prepareContinueLabel(JPanel containerPanel) {
        JLabel continueLabel = new JLabel("Please continue login process in your browser");
        // The width comes from a label not yet laid out, while growx stretches it horizontally, so
        // in practice this mainly reserves 130 pixels of height for the message.
        continueLabel.setPreferredSize(new Dimension(continueLabel.getWidth(), 130));
        continueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        containerPanel.add(continueLabel, "growx");
    }

    private void prepareButtons(JPanel mainPanel) {
        JPanel buttonsPanel = panelBuilder.withPanelStyle(new RightButtonsPanelStyle()).addTo(mainPanel, BorderLayout.SOUTH);
        Button cancelButton = ButtonFactory.createModalDialogButton(false).withText("Cancel");
        cancelButton.addActionListener(e -> setVisible(false));
        buttonsPanel.add(cancelButton);
        Button okButton = ButtonFactory.createModalDialogButton(true).withText("Ok");
        okButton.addActionListener(e -> {
            logger.debug("Ok button clicked");
            code = codeTextField.getText();
            // Hiding a modal dialog returns control from the blocked setVisible(true) call in run.
            setVisible(false);
        });
        buttonsPanel.add(okButton);
    }

    public String getCode() {
        return code;
    }

    private void setCode(String code) {
        this.code = code;
    }

    /**
     * run must be called before any other method, because the other methods dereference the dialog
     * field that run creates.
     */
    public static class BrowserLoginDialogRunnable implements Runnable, BrowserEventListener {
        private BrowserLoginDialog browserLoginDialog;

        @Override
        public void run() {
            browserLoginDialog = new BrowserLoginDialog();
            // The dialog is modal, so this call blocks until Ok, Cancel or onNotification hides
            // it.
            browserLoginDialog.setVisible(true);
        }

        @Override
        public boolean onNotification(String notification) {
            setCode(notification);
            setVisibility(false);
            // Always reports the notification as handled after storing it as the code and closing
            // the dialog.
            return true;
        }

        public void setVisibility(Boolean visibility) {
            browserLoginDialog.setVisible(visibility);
        }

        public void setCode(String code) {
            browserLoginDialog.setCode(code);
        }

        public String getCode() {
            return browserLoginDialog.getCode();
        }
    }

    public static class RightButtonsPanelStyle extends JPanelStyle {
        public RightButtonsPanelStyle() {
            // Right-aligned buttons with an 8-pixel horizontal gap and no vertical gap.
            layout = new FlowLayout(FlowLayout.RIGHT, 8, 0);
            border = createTopLineBorder(8, 8, 8, 0);
            background = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
        }
    }
}
