package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStep;

/**
 * A step of a test case; its type-specific settings are in the config's config element.
 */
public abstract class WsdlTestStep extends AbstractWsdlModelItem<TestStepConfig> implements TestStep {
    private final WsdlTestCase testCase;

    protected WsdlTestStep(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest) {
        super(config, testCase, null);
        this.testCase = testCase;
    }

    @Override
    public WsdlTestCase getTestCase() {
        return testCase;
    }

    public boolean isDisabled() {
        return getConfig().getDisabled();
    }

    /**
     * Called for every enabled step of a test case before its first step runs.
     */
    public void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception {
    }

    /**
     * Called for every enabled step of a test case after its run, however it ended.
     */
    public void finish(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
    }

    /**
     * Moves the step onto the config element it has in the test case it moves to.
     */
    public void resetConfigOnMove(TestStepConfig config) {
        setConfig(config);
    }

    /**
     * Asks a running step to stop; returns whether it could.
     */
    public boolean cancel() {
        return false;
    }
}
