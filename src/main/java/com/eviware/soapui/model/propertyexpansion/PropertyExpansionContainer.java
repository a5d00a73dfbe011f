/*
 * An item reports the property expansions found in its settings as an array.
 */
package com.eviware.soapui.model.propertyexpansion;

/**
 * An item whose settings may hold property expansions.
 */
public interface PropertyExpansionContainer {

    PropertyExpansion[] getPropertyExpansions();
}
