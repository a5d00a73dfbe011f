/*
 * A resolver maps a property name, with its context and a global-override flag, to a value.
 * PropertyExpander tries every registered resolver before its own built-in lookups.
 */
package com.eviware.soapui.model.propertyexpansion.resolvers;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * Resolves the name of a property expansion; null when the name is not one it knows.
 */
public interface PropertyResolver {

    String resolveProperty(PropertyExpansionContext context, String propertyName, boolean globalOverride);
}
