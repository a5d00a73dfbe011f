/*
 * Keeps a label's enabled state in step with a component, once registered as that component's
 * "enabled" property listener.
 */
package com.eviware.soapui.support.components;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Listens to a form component's "enabled" property and enables or disables its label with it.
 */
public class LabelEnabler implements PropertyChangeListener {
    private final JComponent label;

    public LabelEnabler(JComponent label) {
        this.label = label;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any new value but Boolean.TRUE, null included, disables the label.
        label.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
    }
}
