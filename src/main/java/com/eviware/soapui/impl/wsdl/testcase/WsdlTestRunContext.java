package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * The context of a test case run, or of one step run on its own.
 */
public class WsdlTestRunContext implements TestCaseRunContext {
    private final StringToObjectMap properties = new StringToObjectMap();
    private final TestCase testCase;
    private TestStep currentStep;

    public WsdlTestRunContext(WsdlTestCaseRunner testRunner, StringToObjectMap properties) {
        this.testCase = testRunner.getTestCase();
        if (properties != null) {
            this.properties.putAll(properties);
        }
    }

    public WsdlTestRunContext(TestStep testStep) {
        this.testCase = testStep.getTestCase();
        this.currentStep = testStep;
    }

    @Override
    public TestCase getTestCase() {
        return testCase;
    }

    @Override
    public TestStep getCurrentStep() {
        return currentStep;
    }

    void setCurrentStep(TestStep testStep) {
        currentStep = testStep;
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }
}
