package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The request of a REST request step, a copy of an API request kept in the step.
 */
public class RestTestRequest extends RestRequest implements RestTestRequestInterface {
    private final RestTestRequestStep testStep;

    public RestTestRequest(RestMethod method, RestRequestConfig config, RestTestRequestStep testStep) {
        super(method, config, testStep);
        this.testStep = testStep;
    }

    @Override
    public RestTestRequestStep getTestStep() {
        return testStep;
    }

    @Override
    public WsdlTestCase getTestCase() {
        return testStep.getTestCase();
    }

    /**
     * Open to the step, which moves the request onto its new config element.
     */
    @Override
    protected void setConfig(RestRequestConfig config) {
        super.setConfig(config);
    }

    /**
     * The icon animator of a step's request.
     */
    public static class TestRequestIconAnimator extends RequestIconAnimator {
        public TestRequestIconAnimator(RestTestRequestInterface modelItem, String baseIconPath, String sendingIconPath, int frames) {
            super((AbstractWsdlModelItem<?>) modelItem, baseIconPath, sendingIconPath, frames);
        }
    }
}
