/*
 * Keeps one submit's named values locally and falls back to an optional parent context on reads,
 * so a value set here hides a parent's value of the same name without changing the parent.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * The context of one submit. A name not set in it is looked up in the parent context, such as the
 * run context of the test case a request step runs in.
 */
public class WsdlSubmitContext implements SubmitContext {
    private final StringToObjectMap properties = new StringToObjectMap();
    private final ModelItem modelItem;
    private final PropertyExpansionContext parent;

    public WsdlSubmitContext(ModelItem modelItem) {
        this(modelItem, null);
    }

    public WsdlSubmitContext(ModelItem modelItem, PropertyExpansionContext parent) {
        this.modelItem = modelItem;
        this.parent = parent;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    @Override
    public Object getProperty(String name) {
        // A key set locally, even to null, wins over the parent; with no parent, a missing key
        // gives whatever the local map returns for it.
        if (properties.containsKey(name) || parent == null) {
            return properties.get(name);
        }
        return parent.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        // Writes go only to the local map; the parent is never changed.
        properties.put(name, value);
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name) || (parent != null && parent.hasProperty(name));
    }

    @Override
    public Object removeProperty(String name) {
        // Removes only a local value, after which a parent's value of the same name becomes
        // visible again.
        return properties.remove(name);
    }
}
