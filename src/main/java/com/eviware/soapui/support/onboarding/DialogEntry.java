/*
 * Pairs a tour dialog with its form dialog. The dialog is kept as the inherited component, and
 * getDialog casts it back.
 */
package com.eviware.soapui.support.onboarding;

import com.eviware.x.impl.swing.SwingXFormDialog;

import javax.swing.JDialog;

/**
 * A dialog registered for the tour, with the form dialog it shows when it is one.
 */
public class DialogEntry extends Entry {
    private final SwingXFormDialog xFormDialog;

    public DialogEntry(JDialog dialog, SwingXFormDialog xFormDialog) {
        super(dialog);
        this.xFormDialog = xFormDialog;
    }

    public JDialog getDialog() {
        // The cast cannot fail, because the constructor hands only a JDialog to the superclass.
        return (JDialog) getComponent();
    }

    public SwingXFormDialog getxFormDialog() {
        return xFormDialog;
    }
}
