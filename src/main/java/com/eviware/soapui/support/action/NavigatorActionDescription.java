/*
 * Icon and tooltip text that a provider hands out for one hover action index.
 */
package com.eviware.soapui.support.action;

import javax.swing.Icon;

/**
 * How the navigator shows an action of a node: the icon drawn at the row's right edge and its
 * tooltip.
 */
public interface NavigatorActionDescription {

    Icon getIcon();

    String getDescription();
}
