/*
 * Finds the step's position in its test case and has AddWsdlTestStepAction insert the new step one
 * place later.
 */
package com.eviware.soapui.impl.wsdl.actions.teststep;

import com.eviware.soapui.impl.wsdl.actions.testcase.AddWsdlTestStepAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;

/**
 * Asks for a name and inserts a new step, as the factory makes it, after the given step.
 */
public class InsertWsdlTestStepAction {

    public void perform(WsdlTestStep testStep, WsdlTestStepFactory factory) {
        WsdlTestCase testCase = testStep.getTestCase();
        // indexOf plus one puts the new step directly after the given one, e.g. a step at index 0
        // gives index 1.
        new AddWsdlTestStepAction().perform(testCase, factory, testCase.getTestStepList().indexOf(testStep) + 1);
    }
}
