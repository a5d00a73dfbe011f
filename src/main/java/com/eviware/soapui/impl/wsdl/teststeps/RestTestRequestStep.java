/*
 * Builds a test step that holds its own copy of a REST request's config and resolves the method
 * that request belongs to. createConfig copies an API request into a new step config, together
 * with the service name, the resource's full path and the method name. The constructor types that
 * XML, reuses or adds the request element, and looks the method up in the project by those three
 * names. The request and the assertions read and write through the typed element, so
 * resetConfigOnMove must repoint both whenever the step's element is replaced.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.config.RestRequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.UISupport;

import org.apache.xmlbeans.XmlObject;

/**
 * Sends its copy of a REST request of the project, found by service name, resource path and method
 * name. A run with a response is OK when the step's assertions hold; one whose request cannot be sent fails. Its properties are the
 * request's endpoint and body.
 */
public class RestTestRequestStep extends AbstractRequestTestStep<RestTestRequest> {
    /**
     * Type written into every config that createConfig builds.
     */
    public static final String TYPE = "restrequest";

    /**
     * Typed view of the step's element; not final because resetConfigOnMove swaps in the view of
     * the new element.
     */
    private RestRequestStepConfig stepConfig;
    private final RestTestRequest testRequest;

    public RestTestRequestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, forLoadTest);
        // A config without a config element gets an empty one; changeType returns a
        // RestRequestStepConfig view of it, and that returned view is the one to keep.
        XmlObject xmlConfig = config.getConfig() != null ? config.getConfig() : config.addNewConfig();
        stepConfig = (RestRequestStepConfig) xmlConfig.changeType(RestRequestStepConfig.type);
        RestRequestConfig requestConfig = stepConfig.getRestRequest() != null ? stepConfig.getRestRequest()
                : stepConfig.addNewRestRequest();
        // findRestMethod reads stepConfig, so it must follow the assignment above; the request
        // gets a null method when the stored names no longer match the project.
        testRequest = new RestTestRequest(findRestMethod(), requestConfig, this);
        addRequestProperties(testRequest);
        setIcon(UISupport.createImageIcon("/rest_request_step.svg"));
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    /**
     * The config of a step that sends a copy of the request.
     */
    public static TestStepConfig createConfig(RestRequest request, String name) {
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType(TYPE);
        config.setName(name);
        RestRequestStepConfig stepConfig = (RestRequestStepConfig) config.addNewConfig().changeType(RestRequestStepConfig.type);
        RestMethod method = request.getRestMethod();
        stepConfig.setService(method.getInterface().getName());
        stepConfig.setResourcePath(method.getResource().getFullPath());
        stepConfig.setMethodName(method.getName());
        RestRequestConfig copy = stepConfig.addNewRestRequest();
        // set copies the source request's XML into the step's own element, so edits in the step
        // change the copy and not the API request's config.
        copy.set(request.getConfig());
        inheritFromService(copy);
        return config;
    }

    private RestMethod findRestMethod() {
        // Null when the named interface is missing or is not a REST service; String.valueOf passes
        // an unset name on as the text "null" rather than as null.
        if (getTestCase().getProject().getInterfaceByName(String.valueOf(stepConfig.getService())) instanceof AbstractRestService service) {
            RestResource resource = service.getResourceByFullPath(String.valueOf(stepConfig.getResourcePath()));
            // Null also when no resource has the stored full path, or when that resource has no
            // method of this name.
            return resource == null ? null : resource.getRestMethodByName(String.valueOf(stepConfig.getMethodName()));
        }
        return null;
    }

    @Override
    public RestTestRequest getTestRequest() {
        return testRequest;
    }

    @Override
    public void resetConfigOnMove(TestStepConfig config) {
        super.resetConfigOnMove(config);
        stepConfig = (RestRequestStepConfig) config.getConfig().changeType(RestRequestStepConfig.type);
        // Without this, the request would keep working on the element of the step's old place.
        testRequest.setConfig(stepConfig.getRestRequest());
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        // The last argument is null when the method resolved and is the failure message otherwise,
        // e.g. service Shop, path /books and method List give "The REST method [Shop /books List]
        // is missing".
        return WsdlTestStepResult.submit(this, testRequest, testRunContext, testRequest.getRestMethod() != null ? null
                : "The REST method [" + stepConfig.getService() + " " + stepConfig.getResourcePath() + " "
                        + stepConfig.getMethodName() + "] is missing");
    }
}
