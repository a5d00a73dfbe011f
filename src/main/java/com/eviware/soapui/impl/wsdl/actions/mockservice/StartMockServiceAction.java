/*
 * Starts an HTTP virtual service from the UI. Any exception from start is turned into an error
 * message naming the service and its port, instead of propagating.
 */
package com.eviware.soapui.impl.wsdl.actions.mockservice;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Starts a virtual service; a port that cannot be opened is reported.
 */
public class StartMockServiceAction extends AbstractSoapUIAction<AbstractHttpMockService<?, ?>> {

    public StartMockServiceAction() {
        super("Start", "Starts this virtual service");
    }

    @Override
    public void perform(AbstractHttpMockService<?, ?> mockService, Object param) {
        try {
            mockService.start();
        } catch (Exception e) {
            // The port shown is the one the service holds when the failure is caught.
            UISupport.showErrorMessage("Could not start virtual service [" + mockService.getName() + "] on port "
                    + mockService.getPort() + ": " + e.getMessage());
        }
    }
}
