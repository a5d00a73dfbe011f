/*
 * Stops an HTTP virtual service from the UI by calling its stop method. Unlike starting, nothing
 * thrown by stop is caught here.
 */
package com.eviware.soapui.impl.wsdl.actions.mockservice;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class StopMockServiceAction extends AbstractSoapUIAction<AbstractHttpMockService<?, ?>> {

    public StopMockServiceAction() {
        super("Stop", "Stops this virtual service");
    }

    @Override
    public void perform(AbstractHttpMockService<?, ?> mockService, Object param) {
        mockService.stop();
    }
}
