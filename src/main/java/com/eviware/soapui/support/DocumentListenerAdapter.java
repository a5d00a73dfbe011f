/*
 * Sends text inserts and removals in a Swing document to a single update method, along with the
 * changed document. Attribute changes arrive in changedUpdate and are ignored, so subclasses see
 * only edits to the text.
 */
package com.eviware.soapui.support;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class DocumentListenerAdapter implements DocumentListener {

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    public abstract void update(Document document);
}
