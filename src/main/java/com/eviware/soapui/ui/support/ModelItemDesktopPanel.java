/*
 * Base for panels that show one model item: the title, description and icon come straight from the
 * item, and the panel itself is the component. A subclass that implements PropertyChangeListener
 * is registered on an AbstractWsdlModelItem in the constructor. release repeats the same test to
 * remove it, so the two calls pair up.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A desktop panel of a model item. A subclass that is a property change listener hears the item's
 * changes until the panel is released.
 */
public abstract class ModelItemDesktopPanel<T extends ModelItem> extends JPanel implements DesktopPanel {
    private final T modelItem;
    private final ModelItem navigatorModelItem;

    public ModelItemDesktopPanel(T modelItem, ModelItem navigatorModelItem) {
        this.modelItem = modelItem;
        this.navigatorModelItem = navigatorModelItem;
        if (this instanceof PropertyChangeListener listener && modelItem instanceof AbstractWsdlModelItem<?> item) {
            item.addPropertyChangeListener(listener);
        }
    }

    @Override
    public T getModelItem() {
        return modelItem;
    }

    public ModelItem getNavigatorModelItem() {
        return navigatorModelItem;
    }

    @Override
    public String getTitle() {
        return modelItem.getName();
    }

    @Override
    public String getDescription() {
        return modelItem.getDescription();
    }

    @Override
    public Icon getIcon() {
        return modelItem.getIcon();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public boolean onClose(boolean canCancel) {
        // canCancel is not used here; closing always goes through release, which returns true
        // unless a subclass overrides it.
        return release();
    }

    /**
     * Stops hearing the model item; returns true, so the panel can close.
     */
    public boolean release() {
        if (this instanceof PropertyChangeListener listener && modelItem instanceof AbstractWsdlModelItem<?> item) {
            item.removePropertyChangeListener(listener);
        }
        return true;
    }

    @Override
    public boolean dependsOn(ModelItem item) {
        // Walks from the item up through its parents. Example: an item with parent P and
        // grandparent G makes the panel depend on the item, P and G.
        for (ModelItem m = modelItem; m != null; m = m.getParent()) {
            if (m == item) {
                return true;
            }
        }
        return false;
    }

    protected void notifyPropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Exposes Component.firePropertyChange, so listeners registered by property name, such as
        // a desktop's title and icon listeners, hear the change; nothing is sent when the old and
        // new values are equal and non-null.
        firePropertyChange(propertyName, oldValue, newValue);
    }

    public static JButton createActionButton(Action action, boolean enabled) {
        JButton button = UISupport.createToolbarButton(action);
        button.setEnabled(enabled);
        return button;
    }
}
