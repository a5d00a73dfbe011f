/*
 * Read view of a model element with its id, name, description, icon and parent; each property key
 * is the interface's class name followed by "@name", "@description" or "@icon".
 */
package com.eviware.soapui.model;

import javax.swing.ImageIcon;

public interface ModelItem {
    String NAME_PROPERTY = ModelItem.class.getName() + "@name";
    String DESCRIPTION_PROPERTY = ModelItem.class.getName() + "@description";
    String ICON_PROPERTY = ModelItem.class.getName() + "@icon";

    String getId();

    String getName();

    String getDescription();

    ImageIcon getIcon();

    ModelItem getParent();
}
