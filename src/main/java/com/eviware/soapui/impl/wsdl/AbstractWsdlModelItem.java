package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * A model item backed by its config element: name, id and description live in the config, so
 * saving the project document saves them. An item loaded without an id gets a new one.
 */
public abstract class AbstractWsdlModelItem<T extends ModelItemConfig> implements ModelItem {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final ModelItem parent;
    private T config;
    private ImageIcon icon;

    protected AbstractWsdlModelItem(T config, ModelItem parent, String iconPath) {
        this.config = config;
        this.parent = parent;
        if (config.getId() == null) {
            config.setId(UUID.randomUUID().toString());
        }
        if (iconPath != null) {
            icon = UISupport.createImageIcon(iconPath);
        }
    }

    public T getConfig() {
        return config;
    }

    /**
     * Puts the item on another config element, as when it moves to another parent.
     */
    protected void setConfig(T config) {
        this.config = config;
    }

    @Override
    public String getId() {
        return config.getId();
    }

    @Override
    public String getName() {
        return config.getName();
    }

    public void setName(String name) {
        String old = getName();
        config.setName(name);
        notifyPropertyChanged(NAME_PROPERTY, old, name);
    }

    @Override
    public String getDescription() {
        return config.getDescription();
    }

    public void setDescription(String description) {
        String old = getDescription();
        config.setDescription(description);
        notifyPropertyChanged(DESCRIPTION_PROPERTY, old, description);
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        ImageIcon old = this.icon;
        this.icon = icon;
        notifyPropertyChanged(ICON_PROPERTY, old, icon);
    }

    @Override
    public ModelItem getParent() {
        return parent;
    }

    /**
     * Whether the item is the given one or lies within it.
     */
    public boolean dependsOn(ModelItem modelItem) {
        for (ModelItem item = this; item != null; item = item.getParent()) {
            if (item == modelItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before the project is written, so that items can put their state into their config.
     */
    public void beforeSave() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void notifyPropertyChanged(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public String toString() {
        return getName();
    }
}
