/*
 * Builds XML-RPC test steps. createNewTestStep lists every operation of every XmlRpcService in the
 * project as "service -> method", asks the user to pick one, and resolves the pick back to its
 * XmlRpcMethod. createConfig turns that method into a TestStepConfig of type TYPE, and
 * buildTestStep later wraps such a config in an XmlRpcTestStepRequest. canAddTestStepToTestCase
 * gates the flow: it needs at least one XML-RPC service that has an operation. Both createConfig
 * overloads fill the service, operation, result type and parameters through
 * loadTestStepConfigFromMethod.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.config.XmlRpcRequestConfig;
import com.eviware.soapui.config.XmlRpcStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.support.UISupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for XmlRpcRequestTestSteps
 */

public class XmlRpcTestStepFactory extends WsdlTestStepFactory {
    public static final String TYPE = "XmlRpcTestStep";

    public XmlRpcTestStepFactory() {
        super(TYPE, "XML-RPC", "Call method of XML-RPC service", "/xml_rpc_step.svg", 10);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        // The config passed in is used as is, so it must already carry an XmlRpcStepConfig, as
        // produced by createConfig.
        return new XmlRpcTestStepRequest(testCase, config, forLoadTest);
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        Project project = testCase.getTestSuite().getProject();
        List<String> methods = new ArrayList<>();
        List<Integer> parameters = new ArrayList<>();
        for (int c = 0; c < project.getInterfaceCount(); c++) {
            Interface service = project.getInterfaceAt(c);
            if (service instanceof XmlRpcService) {
                for (int i = 0; i < service.getOperationCount(); i++) {
                    // The cast assumes that every operation of an XmlRpcService is an
                    // XmlRpcMethod.
                    XmlRpcMethod method = (XmlRpcMethod) service.getOperationAt(i);
                    // This label format is what the split on " -> " further down relies on to
                    // recover the service and method names.
                    methods.add(service.getName() + " -> " + method.getName());
                    parameters.add(method.getConfig().getParameterList().size());
                }
            }
        }

        Object op = UISupport.prompt("Select method to invoke", "New XML-RPC", methods.toArray());
        if (op != null) {
            String[] pair = op.toString().split(" -> ");

            // The label "Calc -> add", for example, splits into ["Calc", "add"]; the interface is
            // then found by name and the operation by name within it.
            XmlRpcMethod neededMethod = (XmlRpcMethod) project.getInterfaceByName(pair[0]).getOperationByName(pair[1]);
            return createConfig(neededMethod, name);
        }
        // A null selection, as when nothing is chosen, yields no step config.
        return null;
    }

    @Override
    public boolean canCreate() {
        return true;
    }

    @Override
    public boolean canAddTestStepToTestCase(WsdlTestCase testCase) {
        // Returns true at the first XML-RPC service with one or more operations; services without
        // operations do not count.
        for (Interface iface : testCase.getTestSuite().getProject().getInterfaceList()) {
            if (iface instanceof XmlRpcService) {
                if (iface.getOperationCount() > 0) {
                    return true;
                }
            }
        }
        UISupport.showErrorMessage("Missing XML-RPC Methods in Project");
        return false;
    }

    private static void loadTestStepConfigFromMethod(XmlRpcStepConfig requestStepConfig, XmlRpcMethod method) {
        requestStepConfig.setService(method.getInterface().getName());
        requestStepConfig.setOperation(method.getOperationName());
        requestStepConfig.setResultParameter(method.getResultType());
        // The list is cleared before copying so that the step ends up with exactly the method's
        // parameters and no earlier entries.
        requestStepConfig.getParameterList().clear();
        requestStepConfig.getParameterList().addAll(method.getConfig().getParameterList());
    }

    /**
     * Copies the content and config of an existing request into the step, so the new step starts
     * from that request's state.
     */
    public static TestStepConfig createConfig(XmlRpcRequest request, String stepName) {
        XmlRpcStepConfig requestStepConfig = XmlRpcStepConfig.Factory.newInstance();
        XmlRpcMethod method = request.getOperation();

        loadTestStepConfigFromMethod(requestStepConfig, method);
        requestStepConfig.setRequestContent(request.getRequestContent());
        requestStepConfig.setRequest(request.getConfig());

        TestStepConfig testStep = TestStepConfig.Factory.newInstance();
        testStep.setType(TYPE);
        testStep.setConfig(requestStepConfig);
        testStep.setName(stepName);

        return testStep;
    }

    public static TestStepConfig createConfig(XmlRpcMethod method, String stepName) {
        XmlRpcStepConfig requestStepConfig = XmlRpcStepConfig.Factory.newInstance();

        loadTestStepConfigFromMethod(requestStepConfig, method);
        // Unlike the request-based overload, this one starts the step with a fresh request config
        // and empty request content.
        requestStepConfig.setRequest(XmlRpcRequestConfig.Factory.newInstance());
        requestStepConfig.setRequestContent("");

        TestStepConfig testStep = TestStepConfig.Factory.newInstance();
        testStep.setType(TYPE);
        testStep.setConfig(requestStepConfig);
        testStep.setName(stepName);

        return testStep;
    }
}
