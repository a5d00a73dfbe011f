/*
 * Each property has a name and a text value, and reports whether it is read-only.
 */
package com.eviware.soapui.model.testsuite;

/**
 * A named text value of a property holder, such as a setting of a test step.
 */
public interface TestProperty {

    String getName();

    String getValue();

    void setValue(String value);

    boolean isReadOnly();
}
