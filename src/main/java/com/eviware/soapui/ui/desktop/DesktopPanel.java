/*
 * The contract between the desktop and the panels it shows: a panel exposes its title,
 * description, icon, Swing component and item, answers close and dependency questions, and reports
 * changes to its title, icon and description through listeners registered per property name.
 */
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.model.ModelItem;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A panel of the desktop, showing a model item. It announces changes of its title, icon and
 * description as property changes under the names below.
 */
public interface DesktopPanel {
    /**
     * Names are prefixed with the interface's full class name, so they do not clash with plain
     * bean property names such as "title".
     */
    String TITLE_PROPERTY = DesktopPanel.class.getName() + "@title";
    String ICON_PROPERTY = DesktopPanel.class.getName() + "@icon";
    String DESCRIPTION_PROPERTY = DesktopPanel.class.getName() + "@description";

    String getTitle();

    String getDescription();

    Icon getIcon();

    JComponent getComponent();

    ModelItem getModelItem();

    /**
     * Called when the panel is closed; returns false to stay open, which only a close that can be
     * cancelled allows.
     */
    boolean onClose(boolean canCancel);

    /**
     * Whether the panel shows the model item or something within it, and so must close with it.
     */
    boolean dependsOn(ModelItem modelItem);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
