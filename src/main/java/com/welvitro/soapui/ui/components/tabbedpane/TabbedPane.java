package com.welvitro.soapui.ui.components.tabbedpane;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane of dialogs.
 */
public class TabbedPane extends JTabbedPane {
}
