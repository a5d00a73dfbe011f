/*
 * Adds nothing to BasicSplitPaneDivider: the constructor only hands the split pane's UI delegate
 * to it.
 */
package com.eviware.soapui.support.swing.splitpane;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The divider of the program's split panes; its one-touch buttons are its first two children.
 */
public class SoapUIDivider extends BasicSplitPaneDivider {
    public SoapUIDivider(BasicSplitPaneUI ui) {
        super(ui);
    }
}
