/*
 * Looks up values by element name in a config produced by XmlObjectConfigurationBuilder. Each
 * lookup opens a new cursor and closes it when done.
 */
package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Reads the named text values of a config written by XmlObjectConfigurationBuilder.
 */
public class XmlObjectConfigurationReader {
    private final XmlObject config;

    public XmlObjectConfigurationReader(XmlObject config) {
        this.config = config;
    }

    /**
     * The default when the config has no value of the name, or an empty one.
     */
    public String readString(String name, String defaultValue) {
        // A reader made with a null config answers every lookup with the default.
        if (config == null) {
            return defaultValue;
        }
        try (XmlCursor cursor = config.newCursor()) {
            // The walk covers only the top-level elements. Names are compared by local part, so
            // namespaces are ignored, and the first element with the name wins.
            for (boolean found = cursor.toFirstChild(); found; found = cursor.toNextSibling()) {
                if (cursor.getName().getLocalPart().equals(name)) {
                    String value = cursor.getTextValue();
                    return value.isEmpty() ? defaultValue : value;
                }
            }
        }
        return defaultValue;
    }
}
