/*
 * Holds what property expansion needs during a test run: the test case, which is also reported as
 * the model item, and the step currently running.
 */
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * The context of a test case run, or of one step run on its own.
 */
public class WsdlTestRunContext extends DefaultPropertyExpansionContext implements TestCaseRunContext {
    private final TestCase testCase;
    private TestStep currentStep;

    public WsdlTestRunContext(WsdlTestCaseRunner testRunner, StringToObjectMap properties) {
        super(testRunner.getTestCase());
        this.testCase = testRunner.getTestCase();
        if (properties != null) {
            // Run properties become context properties; null means none.
            properties.forEach(this::setProperty);
        }
    }

    public WsdlTestRunContext(TestStep testStep) {
        super(testStep.getTestCase());
        this.testCase = testStep.getTestCase();
        // A step run on its own is the current step from the start, while in a full run the runner
        // sets it step by step.
        this.currentStep = testStep;
    }

    @Override
    public TestCase getTestCase() {
        return testCase;
    }

    @Override
    public ModelItem getModelItem() {
        return testCase;
    }

    @Override
    public TestStep getCurrentStep() {
        return currentStep;
    }

    void setCurrentStep(TestStep testStep) {
        currentStep = testStep;
    }
}
