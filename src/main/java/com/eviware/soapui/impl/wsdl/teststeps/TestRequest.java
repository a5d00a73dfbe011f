/*
 * Lets code get from a step's request back to the WsdlTestStep holding it.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.iface.Request;

/**
 * The request of a request step.
 */
public interface TestRequest extends Request {

    WsdlTestStep getTestStep();
}
