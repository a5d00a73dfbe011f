/*
 * A server reports the port and path it listens on and builds a dispatcher of its own dispatcher
 * type from a run context.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;

/**
 * Something that listens on a port and path and hands requests to a dispatcher.
 */
public interface MockServer<MockDispatcherTypeT> {

    int getPort();

    String getPath();

    MockDispatcherTypeT createDispatcher(WsdlMockRunContext context);
}
