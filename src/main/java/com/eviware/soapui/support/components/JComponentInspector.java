/*
 * Holds a component, title and description fixed at construction and answers every Inspector call
 * from them. The title doubles as the id, icon and help link are null, and activate, deactivate
 * and release do nothing. Listeners go to a PropertyChangeSupport whose event source is this
 * inspector.
 */
package com.eviware.soapui.support.components;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An inspector showing a component under a title; anyone may use it, no licence is needed.
 */
public class JComponentInspector<T extends JComponent> implements Inspector {
    private final T component;
    private final String title;
    private final String description;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * The enabled flag is not stored; it is applied straight to the component, whose own enabled
     * state is the only record of it.
     */
    public JComponentInspector(T component, String title, String description, boolean enabled) {
        this.component = component;
        this.title = title;
        this.description = description;
        component.setEnabled(enabled);
    }

    @Override
    public T getComponent() {
        return component;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * Two inspectors with the same title therefore report the same id.
     */
    @Override
    public String getInspectorId() {
        return title;
    }

    @Override
    public String getHelpLink() {
        return null;
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    /**
     * Together with licensedToUse returning true, this inspector is always usable.
     */
    @Override
    public boolean licenseNeededToUse() {
        return false;
    }

    @Override
    public boolean licensedToUse() {
        return true;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void release() {
    }
}
