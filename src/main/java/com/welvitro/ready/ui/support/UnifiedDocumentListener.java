/*
 * Sends insertions, removals and attribute changes alike to documentUpdated. A subclass therefore
 * writes one method and can tell the kinds of change apart only through the event itself.
 */
package com.welvitro.ready.ui.support;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Hears every change of a document through one method.
 */
public abstract class UnifiedDocumentListener implements DocumentListener {

    public abstract void documentUpdated(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentUpdated(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentUpdated(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        documentUpdated(e);
    }
}
