package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.model.mock.MockRunContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values one request of a virtual service is answered with, such as "mockRequest" and
 * "mockResponse".
 */
public class WsdlMockRunContext implements MockRunContext {
    private final Map<String, Object> properties = new ConcurrentHashMap<>();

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
