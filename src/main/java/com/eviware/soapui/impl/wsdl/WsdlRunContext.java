package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * The named values of a project or test suite run.
 */
public class WsdlRunContext implements ProjectRunContext, TestSuiteRunContext {
    private final StringToObjectMap properties = new StringToObjectMap();

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }
}
