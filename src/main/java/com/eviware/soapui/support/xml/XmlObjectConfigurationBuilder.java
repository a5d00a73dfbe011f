/*
 * Accumulates top-level elements in a fresh XmlObject through one cursor that stays open between
 * calls. All add calls must come before finish, which closes the cursor and returns the document.
 */
package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Builds a config of named text values, one element each, which XmlObjectConfigurationReader
 * reads back. A null value is left out.
 */
public class XmlObjectConfigurationBuilder {
    private final XmlObject config = XmlObject.Factory.newInstance();
    private final XmlCursor cursor = config.newCursor();

    public XmlObjectConfigurationBuilder() {
        // Moves the cursor from the document start to its end token, so each inserted element
        // lands just before that token, at the top level.
        cursor.toNextToken();
    }

    public XmlObjectConfigurationBuilder add(String name, String value) {
        if (value != null) {
            // The cursor ends up after the inserted element, so elements keep the order of the add
            // calls.
            cursor.insertElementWithText(name, value);
        }
        return this;
    }

    public XmlObject finish() {
        cursor.close();
        return config;
    }
}
