package com.eviware.soapui.impl.wsdl.actions.mockservice;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class StopMockServiceAction extends AbstractSoapUIAction<RestMockService> {

    public StopMockServiceAction() {
        super("Stop", "Stops this virtual service");
    }

    @Override
    public void perform(RestMockService mockService, Object param) {
        mockService.stop();
    }
}
