/*
 * Wraps any component as an inspector that starts enabled and needs no licence, by passing true to
 * JComponentInspector.
 */
package com.eviware.soapui.support.components;

import javax.swing.JComponent;

/**
 * An inspector of a component under a title, enabled.
 */
public class InspectorAdapter extends JComponentInspector<JComponent> {

    public InspectorAdapter(JComponent component, String title, String description) {
        super(component, title, description, true);
    }
}
