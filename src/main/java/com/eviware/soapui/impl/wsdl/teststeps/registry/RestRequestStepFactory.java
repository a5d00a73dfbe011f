package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.support.UISupport;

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
        List<RequestChoice> requests = testCase.getProject().getInterfaceList().stream()
                .filter(AbstractRestService.class::isInstance)
                .flatMap(service -> ((AbstractRestService) service).getOperationList().stream())
                .flatMap(resource -> resource.getRequestList().stream())
                .map(RequestChoice::new).toList();
        if (requests.isEmpty()) {
            UISupport.showErrorMessage("The project has no REST requests; import an API first.");
            return null;
        }
        Object choice = UISupport.prompt("Select the REST request to send", "New REST Request Step", requests.toArray());
        return choice instanceof RequestChoice requestChoice ? RestTestRequestStep.createConfig(requestChoice.request(), name) : null;
    }

    @Override
    public boolean canCreate() {
        return true;
    }

    private record RequestChoice(RestRequest request) {
        @Override
        public String toString() {
            return request.getRestMethod().getInterface().getName() + " " + request.getMethod() + " "
                    + request.getPath() + " - " + request.getName();
        }
    }
}
