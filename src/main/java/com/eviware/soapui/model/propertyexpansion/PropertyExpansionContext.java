/*
 * A context stores the named values that expansions read and write. getModelItem defaults to null,
 * so an implementation with no item gets no project or step lookups from PropertyExpander.
 */
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

/**
 * The named values that property expansions are resolved against.
 */
public interface PropertyExpansionContext {

    Object getProperty(String name);

    void setProperty(String name, Object value);

    boolean hasProperty(String name);

    /**
     * The item whose project and test case properties expansions such as ${#Project#name} and
     * ${step#name} read; null for none.
     */
    default ModelItem getModelItem() {
        return null;
    }
}
