package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.WsdlRequestConfig;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The request of a SOAP request step, a copy of an API request kept in the step.
 */
public class WsdlTestRequest extends WsdlRequest implements HttpTestRequestInterface<WsdlRequestConfig> {
    private final WsdlTestRequestStep testStep;

    public WsdlTestRequest(WsdlOperation operation, WsdlRequestConfig config, WsdlTestRequestStep testStep) {
        super(operation, config, testStep);
        this.testStep = testStep;
    }

    @Override
    public WsdlTestRequestStep getTestStep() {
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
    protected void setConfig(WsdlRequestConfig config) {
        super.setConfig(config);
    }

    /**
     * The icon animator of a step's request.
     */
    public static class TestRequestIconAnimator extends RequestIconAnimator {
        public TestRequestIconAnimator(WsdlTestRequest modelItem, String baseIconPath, String sendingIconPath, int frames) {
            super(modelItem, baseIconPath, sendingIconPath, frames);
        }
    }
}
