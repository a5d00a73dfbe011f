/*
 * Lets code reach a step request's test case without knowing what kind of request it is.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * A request of a step of a test case, sent with the test case's HTTP settings.
 */
public interface HttpTestRequest {

    WsdlTestCase getTestCase();
}
