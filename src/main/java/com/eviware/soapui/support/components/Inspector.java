/*
 * Declares what an inspector panel needs from each inspector it hosts: the component to show, the
 * title, description, icon and id that label and identify it, activation hooks, licence checks,
 * listener registration, and release to end its use.
 */
package com.eviware.soapui.support.components;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A titled panel shown inside an inspector panel. Implementations report title, icon, description
 * and enabled changes as property changes under the names below.
 */
public interface Inspector {
    /**
     * Each name is prefixed with this interface's class name, so listeners can tell these events
     * apart from a component's own "enabled" or other properties.
     */
    String TITLE_PROPERTY = Inspector.class.getName() + "@title";
    String ICON_PROPERTY = Inspector.class.getName() + "@icon";
    String DESCRIPTION_PROPERTY = Inspector.class.getName() + "@description";
    String ENABLED_PROPERTY = Inspector.class.getName() + "@enabled";

    JComponent getComponent();

    String getTitle();

    String getDescription();

    Icon getIcon();

    String getInspectorId();

    String getHelpLink();

    void activate();

    void deactivate();

    boolean licenseNeededToUse();

    boolean licensedToUse();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void release();
}
