/*
 * Keeps expansion values in its own map keyed by name, next to a fixed model item used for project
 * and step lookups. PropertyExpander builds one of these when it is given only a model item.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * A context of its own values around a model item.
 */
public class DefaultPropertyExpansionContext implements PropertyExpansionContext {
    /**
     * Owned by this context and starts empty; only setProperty adds to it.
     */
    private final StringToObjectMap properties = new StringToObjectMap();
    private final ModelItem modelItem;

    public DefaultPropertyExpansionContext(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    @Override
    public ModelItem getModelItem() {
        return modelItem;
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }
}
