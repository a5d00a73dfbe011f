/*
 * Registers the SOAP request step type. A new step copies a request chosen from the operations of
 * the project's WSDL interfaces, and a saved one is rebuilt from its config.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.List;

public class WsdlTestRequestStepFactory extends WsdlTestStepFactory {

    public WsdlTestRequestStepFactory() {
        super(WsdlTestRequestStep.TYPE, "SOAP Request", "Sends a SOAP request of the project", "/soap_request_step.svg", 11);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        return new WsdlTestRequestStep(testCase, config, forLoadTest);
    }

    /**
     * Asks which SOAP request of the project the step copies; null when there is none or the user
     * cancels.
     */
    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // Only WSDL interfaces are searched; every request of every operation is offered, in the
        // project's order.
        List<WsdlRequest> requests = testCase.getProject().getInterfaceList().stream()
                .filter(WsdlInterface.class::isInstance)
                .flatMap(iface -> ((WsdlInterface) iface).getOperationList().stream())
                .flatMap(operation -> operation.getRequestList().stream()).toList();
        // Listed by interface, operation and request name, such as Service GetQuote - Request 1;
        // the chosen request and the step name go to createConfig.
        return pickRequest("SOAP", requests, request -> request.getOperation().getInterface().getName() + " "
                + request.getOperation().getName() + " - " + request.getName(), WsdlTestRequestStep::createConfig, name);
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
