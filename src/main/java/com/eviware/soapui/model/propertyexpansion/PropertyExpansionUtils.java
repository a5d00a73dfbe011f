package com.eviware.soapui.model.propertyexpansion;

/**
 * Helpers around property expansions.
 */
public final class PropertyExpansionUtils {

    private PropertyExpansionUtils() {
    }

    /**
     * The global properties are the JVM's system properties; null for a name that is not set.
     */
    public static String getGlobalProperty(String name) {
        return System.getProperty(name);
    }
}
