/*
 * Abstract base that forwards test case and config, fixing the third flag to true and the fourth,
 * forLoadTest in other steps, to false.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The delay step type, known here by its icon only: no step factory of this program builds it.
 */
public abstract class WsdlDelayTestStep extends WsdlTestStep {

    protected WsdlDelayTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, true, false);
    }
}
