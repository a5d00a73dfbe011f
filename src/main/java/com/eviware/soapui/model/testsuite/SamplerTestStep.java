/*
 * A test step that also exposes the request it sends, through getTestRequest.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;

/**
 * A test step that sends a request of an API operation.
 */
public interface SamplerTestStep extends TestStep {
    TestRequest getTestRequest();
}
