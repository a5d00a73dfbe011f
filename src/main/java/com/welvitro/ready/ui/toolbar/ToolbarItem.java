/*
 * Supplies the Swing component that stands for an item on the toolbar.
 */
package com.welvitro.ready.ui.toolbar;

import javax.swing.JComponent;

/**
 * A control shown on the main toolbar.
 */
public interface ToolbarItem {

    JComponent getComponent();
}
