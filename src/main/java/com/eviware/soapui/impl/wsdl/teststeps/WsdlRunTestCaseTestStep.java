/*
 * Abstract base whose constructor fixes the third WsdlTestStep flag to true and the fourth, where
 * other steps pass forLoadTest, to false.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The run test case step type, known here by its icon only: no step factory of this program builds it.
 */
public abstract class WsdlRunTestCaseTestStep extends WsdlTestStep {

    protected WsdlRunTestCaseTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, true, false);
    }
}
