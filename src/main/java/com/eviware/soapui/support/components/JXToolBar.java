/*
 * Toolbar that stays docked and uses rollover buttons; its helpers add components capped at their
 * preferred size, gaps along the current orientation, and stretchable glue.
 */
package com.eviware.soapui.support.components;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Non-floating toolbar with helpers for fixed-size components and spacing.
 */
public class JXToolBar extends JToolBar {

    public JXToolBar() {
        setFloatable(false);
        setRollover(true);
    }

    /**
     * Caps the component at its preferred size so the toolbar layout does not stretch it.
     */
    public <T extends JComponent> T addFixed(T component) {
        // The preferred size is read once, when the component is added, so later content changes
        // do not raise the cap.
        component.setMaximumSize(component.getPreferredSize());
        add(component);
        return component;
    }

    public void addSpace(int size) {
        // The orientation is read at call time, so a strut added now keeps its direction if the
        // orientation changes later.
        add(getOrientation() == HORIZONTAL ? Box.createHorizontalStrut(size) : Box.createVerticalStrut(size));
    }

    public void addGlue() {
        add(Box.createGlue());
    }
}
