/*
 * Builds a test step that holds its own copy of a SOAP request's config and resolves the operation
 * that request belongs to. createConfig copies an API request into a new step config, together
 * with the interface and operation names. The constructor types that XML, reuses or adds the
 * request element, and finds the operation in the project by those names. The request and the
 * assertions use the typed element, so resetConfigOnMove must repoint both when the element is
 * replaced.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.RequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.config.WsdlRequestConfig;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.UISupport;

import org.apache.xmlbeans.XmlObject;

/**
 * Sends its copy of a SOAP request of the project, found by interface and operation name. A run
 * with a response is OK when the step's assertions hold; one whose request cannot be sent fails. Its properties are the request's
 * endpoint and envelope.
 */
public class WsdlTestRequestStep extends AbstractRequestTestStep<WsdlTestRequest> {
    /**
     * Type written into every config that createConfig builds.
     */
    public static final String TYPE = "request";

    private RequestStepConfig stepConfig;
    private final WsdlTestRequest testRequest;

    public WsdlTestRequestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, forLoadTest);
        XmlObject xmlConfig = config.getConfig() != null ? config.getConfig() : config.addNewConfig();
        // The returned RequestStepConfig view must be kept; an absent config element is added
        // empty first.
        stepConfig = (RequestStepConfig) xmlConfig.changeType(RequestStepConfig.type);
        WsdlRequestConfig requestConfig = stepConfig.getRequest() != null ? stepConfig.getRequest() : stepConfig.addNewRequest();
        // findOperation reads stepConfig, so it must follow the assignment above; the operation is
        // null when the stored names no longer match the project.
        testRequest = new WsdlTestRequest(findOperation(), requestConfig, this);
        addRequestProperties(testRequest);
        setIcon(UISupport.createImageIcon("/soap_request_step.svg"));
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    /**
     * The config of a step that sends a copy of the request.
     */
    public static TestStepConfig createConfig(WsdlRequest request, String name) {
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType(TYPE);
        config.setName(name);
        RequestStepConfig stepConfig = (RequestStepConfig) config.addNewConfig().changeType(RequestStepConfig.type);
        stepConfig.setInterface(request.getOperation().getInterface().getName());
        stepConfig.setOperation(request.getOperation().getName());
        WsdlRequestConfig copy = stepConfig.addNewRequest();
        // Copies the source request's XML into the step's own element, so edits in the step leave
        // the API request's config as it was.
        copy.set(request.getConfig());
        inheritFromService(copy);
        return config;
    }

    private WsdlOperation findOperation() {
        // Null when the named interface is missing or is not a WSDL interface; an unset name is
        // looked up as the text "null".
        if (getTestCase().getProject().getInterfaceByName(String.valueOf(stepConfig.getInterface())) instanceof WsdlInterface iface) {
            return iface.getOperationByName(String.valueOf(stepConfig.getOperation()));
        }
        return null;
    }

    @Override
    public WsdlTestRequest getTestRequest() {
        return testRequest;
    }

    /**
     * Same object as getTestRequest.
     */
    public WsdlTestRequest getHttpRequest() {
        return testRequest;
    }

    @Override
    public void resetConfigOnMove(TestStepConfig config) {
        super.resetConfigOnMove(config);
        stepConfig = (RequestStepConfig) config.getConfig().changeType(RequestStepConfig.type);
        // Without this, the request would keep working on the element of the step's old place.
        testRequest.setConfig(stepConfig.getRequest());
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        // With no operation the message names both stored values, e.g. "The SOAP operation
        // [ShopSoap PlaceOrder] is missing"; otherwise the argument is null.
        return WsdlTestStepResult.submit(this, testRequest, testRunContext, testRequest.getOperation() != null ? null
                : "The SOAP operation [" + stepConfig.getInterface() + " " + stepConfig.getOperation() + "] is missing");
    }
}
