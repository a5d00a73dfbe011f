/*
 * Property-expansion context for a virtual service; MockEngine creates one each time it starts a
 * service and hands it to the service's dispatcher.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;

/**
 * The values one request of a virtual service is answered with, such as "mockRequest" and
 * "mockResponse".
 */
public class WsdlMockRunContext extends DefaultPropertyExpansionContext implements MockRunContext {

    public WsdlMockRunContext(MockService mockService) {
        super(mockService);
    }
}
