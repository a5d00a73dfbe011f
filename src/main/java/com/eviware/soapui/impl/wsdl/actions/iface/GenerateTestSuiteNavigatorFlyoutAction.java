/*
 * Builds a test suite from an API's requests. The SOAP entry point collects the first request of
 * each operation and passes them to a generic builder, together with a naming function (the
 * operation name) and a step-config factory. Any interface type can reuse that builder. It names
 * the suite, optionally prompts for the name, creates the suite in the interface's project, and
 * adds one test case holding one step per request.
 */
package com.eviware.soapui.impl.wsdl.actions.iface;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Makes a test suite of a SOAP API: a test case per operation with a step sending the operation's
 * first request.
 */
public class GenerateTestSuiteNavigatorFlyoutAction {

    public WsdlTestSuite generateTestSuite(WsdlInterface iface, boolean promptName) {
        // limit(1) keeps at most the first request of each operation, so an operation with no
        // requests adds no case. No duplicate check is made on case names here.
        return generateTestSuite(iface, promptName, iface.getOperationList().stream()
                .flatMap(operation -> operation.getRequestList().stream().limit(1)).toList(), request -> request.getOperation().getName(),
                WsdlTestRequestStep::createConfig);
    }

    /**
     * A suite named after the API, asked first when promptName is set, with a named test case per
     * request holding a step of the same name that sends it; null when the user cancels.
     */
    public static <R> WsdlTestSuite generateTestSuite(AbstractInterface<?, ?> iface, boolean promptName, List<R> requests,
            Function<R, String> testName, BiFunction<R, String, TestStepConfig> stepConfig) {
        String name = iface.getName() + " TestSuite";
        // The assignment inside the condition runs only when promptName is true, and the user's
        // answer replaces the default. A null answer means cancel, and no suite is created. For
        // example, an interface named "Orders" offers "Orders TestSuite".
        if (promptName && (name = ModelItemNames.prompt("Specify name of TestSuite", "Generate Test Suite", name)) == null) {
            return null;
        }
        WsdlTestSuite testSuite = iface.getProject().addNewTestSuite(name);
        for (R request : requests) {
            String caseName = testName.apply(request);
            // The step takes the same name as its test case.
            testSuite.addNewTestCase(caseName).addTestStep(stepConfig.apply(request, caseName));
        }
        return testSuite;
    }
}
