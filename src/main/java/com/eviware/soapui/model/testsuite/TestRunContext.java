package com.eviware.soapui.model.testsuite;

/**
 * The named values a run shares between its steps.
 */
public interface TestRunContext {

    Object getProperty(String name);

    void setProperty(String name, Object value);

    boolean hasProperty(String name);
}
