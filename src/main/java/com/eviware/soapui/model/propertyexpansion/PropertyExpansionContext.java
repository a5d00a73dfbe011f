package com.eviware.soapui.model.propertyexpansion;

/**
 * The named values that property expansions are resolved against.
 */
public interface PropertyExpansionContext {

    Object getProperty(String name);

    void setProperty(String name, Object value);

    boolean hasProperty(String name);
}
