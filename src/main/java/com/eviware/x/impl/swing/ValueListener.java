/*
 * Combines the action, document, list-selection and mouse listener interfaces so that one object
 * can follow any kind of input control. Inserts and removals in a document are both routed to
 * changedUpdate, and every mouse event except a click is ignored. An implementation therefore
 * supplies only actionPerformed, changedUpdate, valueChanged and mouseClicked.
 */
package com.eviware.x.impl.swing;

import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
 * Receives the value of a dialog's input control: typed text, the chosen combo box or list item,
 * or the state of a check box.
 */
public interface ValueListener extends ActionListener, DocumentListener, ListSelectionListener, MouseListener {

    @Override
    default void insertUpdate(DocumentEvent e) {
        // Plain-text documents only fire insert and remove events, so this routing is what makes
        // typed text reach changedUpdate.
        changedUpdate(e);
    }

    @Override
    default void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    default void mousePressed(MouseEvent e) {
    }

    @Override
    default void mouseReleased(MouseEvent e) {
    }

    @Override
    default void mouseEntered(MouseEvent e) {
    }

    @Override
    default void mouseExited(MouseEvent e) {
    }
}
