/*
 * An AncestorListener that gives focus to its component the first time the component gains an
 * ancestor.
 */
package com.eviware.x.impl.swing;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Requests the focus for a component once it is added to a shown window, then removes itself.
 */
public class RequestFocusListener implements AncestorListener {

    @Override
    public void ancestorAdded(AncestorEvent e) {
        JComponent component = e.getComponent();
        // Removed at once, so later re-parenting does not move the focus again.
        component.removeAncestorListener(this);
        // Deferred so the request runs after the event that added the component is done.
        SwingUtilities.invokeLater(component::requestFocusInWindow);
    }

    @Override
    public void ancestorRemoved(AncestorEvent e) {
    }

    @Override
    public void ancestorMoved(AncestorEvent e) {
    }
}
