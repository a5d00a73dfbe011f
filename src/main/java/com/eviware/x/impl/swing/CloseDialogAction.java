/*
 * Action behind a dialog button: closes an ExtendedJDialog and records which button closed it.
 */
package com.eviware.x.impl.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the dialog and records which button closed it. A null button closes it without a choice,
 * as Escape or the window's close control do.
 */
public class CloseDialogAction extends AbstractAction {
    private final ButtonType buttonType;
    private final ExtendedJDialog dialog;

    public CloseDialogAction(ButtonType buttonType, ExtendedJDialog dialog) {
        // A null button has no label of its own, so the action is named Close.
        super(buttonType == null ? "Close" : buttonType.getLabel());
        this.buttonType = buttonType;
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.close(buttonType);
    }
}
