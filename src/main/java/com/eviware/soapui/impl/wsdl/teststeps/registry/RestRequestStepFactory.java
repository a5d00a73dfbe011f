/*
 * Registers the REST request step type. A new step copies a request chosen from the resources of
 * the project's REST services, and a saved one is rebuilt from its config.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.List;

public class RestRequestStepFactory extends WsdlTestStepFactory {

    public RestRequestStepFactory() {
        super(RestTestRequestStep.TYPE, "REST Request", "Sends a REST request of the project", "/rest_request_step.svg", 10);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        return new RestTestRequestStep(testCase, config, forLoadTest);
    }

    /**
     * Asks which REST request of the project the step copies; null when there is none or the user
     * cancels.
     */
    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // Takes the requests of every resource in every REST service; SOAP and other interfaces
        // are left out.
        List<RestRequest> requests = testCase.getProject().getInterfaceList().stream()
                .filter(AbstractRestService.class::isInstance)
                .flatMap(service -> ((AbstractRestService) service).getOperationList().stream())
                .flatMap(resource -> resource.getRequestList().stream()).toList();
        // REST requests are listed by service, HTTP method and path, such as Pets GET /pets/{id} -
        // default, so two requests of the same resource differ only by name.
        return pickRequest("REST", requests, request -> request.getRestMethod().getInterface().getName() + " "
                + request.getMethod() + " " + request.getPath() + " - " + request.getName(), RestTestRequestStep::createConfig, name);
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
