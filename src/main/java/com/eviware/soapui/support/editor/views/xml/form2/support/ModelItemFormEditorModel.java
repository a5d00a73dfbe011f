/*
 * The base class for form models tied to a model item. Subclasses supply the root particle, the
 * name, the description and the XML. The base keeps the item and a list of change listeners, which
 * fireChanged runs in the order they were added.
 */
package com.eviware.soapui.support.editor.views.xml.form2.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The model of a form that edits the XML message of a model item: the particles built from the
 * XML, and the XML with the form's edits written into it. Listeners hear of each edit.
 */
public abstract class ModelItemFormEditorModel<T extends ModelItem> {
    private final T modelItem;
    /**
     * A copy-on-write list, so a listener can be added while fireChanged is iterating without an
     * exception; the loop that is running does not see the new listener.
     */
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    protected ModelItemFormEditorModel(T modelItem) {
        this.modelItem = modelItem;
    }

    public T getModelItem() {
        return modelItem;
    }

    /**
     * The item whose message's attachments the form shows.
     */
    protected ModelItem getAttachmentContainer() {
        // Defaults to the model item itself; subclasses may override it.
        return modelItem;
    }

    public abstract FormEditorParticle getRootParticle();

    public abstract String getName();

    public abstract String getDescription();

    public abstract void setXml(String xml);

    /**
     * The XML with the form's edits; null when there is no XML.
     */
    public abstract String getXml();

    /**
     * The XML as last written, without the edits since.
     */
    public abstract String getCashedXml();

    public abstract void release();

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void fireChanged() {
        // Runs on the calling thread, one listener after another, so a listener that throws stops
        // the rest.
        changeListeners.forEach(Runnable::run);
    }
}
