/*
 * Base dialog of fixed scaled size that wraps a supplied or empty content panel with padding and
 * adds a primary OK button whose action approves the dialog. buildContent builds the layout and
 * button; subclasses can change what OK does by overriding getOkAction.
 */
package com.eviware.soapui.ui.readydialog.support;

import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OkButtonDialog extends ReadyApiBaseDialog {

    private static final String OK_BUTTON_TEXT = "OK";
    /**
     * Scaled from 1000 by 800 through ScreenHelper, while the button keeps a fixed 100 by 26.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(ScreenHelper.getScaledValue(1000), ScreenHelper.getScaledValue(800));
    private static final Dimension BUTTON_SIZE = new Dimension(100, 26);
    /**
     * No top padding, 10 on the left, bottom and right; applied to basePanel, so it replaces any
     * border the caller's panel had.
     */
    private static final EmptyBorder PANEL_PADDING = new EmptyBorder(0, 10, 10, 10);
    protected JButton okButton;
    protected JComponent basePanel;

    public OkButtonDialog(JComponent contentPanel, String title) {
        super(title, DIALOG_SIZE);
        this.basePanel = contentPanel;
    }

    public OkButtonDialog(String title) {
        super(title, DIALOG_SIZE);
        this.basePanel = new JPanel(new BorderLayout());
    }

    @Override
    public JComponent buildContent() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        basePanel.setBorder(PANEL_PADDING);
        contentPanel.add(basePanel);
        okButton = ButtonFactory.createModalDialogPrimaryButton();
        addDefaultButton(okButton);
        okButton.setText(OK_BUTTON_TEXT);
        okButton.setPreferredSize(BUTTON_SIZE);
        // The action is fetched once here, so overriding getOkAction changes what pressing OK
        // does.
        okButton.addActionListener(getOkAction());

        return contentPanel;
    }

    protected AbstractAction getOkAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialogApproved();
            }
        };
    }

}
