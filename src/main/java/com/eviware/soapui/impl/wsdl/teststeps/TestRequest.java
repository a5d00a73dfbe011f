package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.iface.Operation;

/**
 * The request of a request test step.
 */
public interface TestRequest {
    Operation getOperation();
}
