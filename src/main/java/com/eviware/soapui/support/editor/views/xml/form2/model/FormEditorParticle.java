/*
 * The contract that every form piece implements: addTo lays out its rows, beforeSave flushes
 * pending edits into the XML, and release frees resources, which by default does nothing.
 */
package com.eviware.soapui.support.editor.views.xml.form2.model;

import javax.swing.JPanel;

/**
 * A piece of a form: the rows that edit one part, element or attribute of an XML message.
 */
public interface FormEditorParticle {

    /**
     * Adds this particle's rows to the form (a two-column layout of labels and editors), indented
     * by the depth.
     */
    void addTo(JPanel form, int depth);

    /**
     * Writes the edits not yet written into the XML the particle edits.
     */
    void beforeSave();

    default void release() {
    }
}
