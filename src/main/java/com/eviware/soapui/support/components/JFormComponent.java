/*
 * Declares a form component whose whole value is exchanged as one string through setValue and
 * getValue.
 */
package com.eviware.soapui.support.components;

/**
 * A form component whose value is read and set as a string.
 */
public interface JFormComponent {
    void setValue(String value);

    String getValue();
}
