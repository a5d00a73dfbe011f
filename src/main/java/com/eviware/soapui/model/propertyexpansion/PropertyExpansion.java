package com.eviware.soapui.model.propertyexpansion;

/**
 * A property reference; {@code toString()} gives the expansion text.
 */
public interface PropertyExpansion {
}
