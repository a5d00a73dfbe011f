/*
 * Registers the JMS step type and builds JMS steps from saved configs. A new JMS step starts as
 * the config of a REST or SOAP request step, copied from a request the user picks from the
 * project. Its type is then set to JMS, so the saved step keeps the copied request settings but is
 * of the JMS type.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.List;
import java.util.stream.Stream;

/**
 * Builds JMS steps: a copy of a REST or SOAP request of the project, sent to the JMS endpoint set
 * in its step.
 */
public class JMSTestStepFactory extends WsdlTestStepFactory {
    public static final String JMS_TYPE = "JMS";

    public JMSTestStepFactory() {
        super(JMS_TYPE, "JMS", "Sends a REST or SOAP request of the project over JMS", "/jms_test_step.svg", 12);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        return new JMSTestStep(testCase, config, forLoadTest);
    }

    /**
     * Asks which REST or SOAP request of the project the step sends; null when there is none or the
     * user cancels.
     */
    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // REST services contribute the requests of their resources and SOAP interfaces the
        // requests of their operations; any other interface adds nothing. Both kinds are cast to
        // the common HTTP request type, so one picker lists them together.
        List<AbstractHttpRequest<?>> requests = testCase.getProject().getInterfaceList().stream()
                .flatMap(iface -> iface instanceof AbstractRestService service
                        ? service.getOperationList().stream().flatMap(resource -> resource.getRequestList().stream())
                        : iface instanceof WsdlInterface wsdl
                        ? wsdl.getOperationList().stream().flatMap(operation -> operation.getRequestList().stream())
                        : Stream.empty())
                .<AbstractHttpRequest<?>>map(request -> (AbstractHttpRequest<?>) request).toList();
        // Each request is turned into a config by the factory method of its own kind,
        // RestTestRequestStep for REST requests and WsdlTestRequestStep otherwise; the WsdlRequest
        // cast relies on the list holding only these two kinds.
        TestStepConfig config = pickRequest("REST or SOAP", requests, request -> request.getOperation().getInterface().getName()
                + " " + request.getOperation().getName() + " - " + request.getName(), (request, stepName) ->
                request instanceof RestRequest rest ? RestTestRequestStep.createConfig(rest, stepName)
                        : WsdlTestRequestStep.createConfig((WsdlRequest) request, stepName), name);
        if (config != null) {
            // Only the type changes; the copied request settings stay as the REST or SOAP step
            // wrote them. Skipped when nothing was picked, so null is passed on.
            config.setType(JMS_TYPE);
        }
        return config;
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
