/*
 * The helper behind the add and insert step actions: it checks that the factory allows the step,
 * prompts for a name, lets the factory build the config and inserts the step.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;

/**
 * Asks for a name and adds a new step, as the factory makes it, to a test case.
 */
public class AddWsdlTestStepAction {

    /**
     * Puts the step at the index, or after the last step when the index is null; returns null when
     * the user cancels.
     */
    public WsdlTestStep perform(WsdlTestCase testCase, WsdlTestStepFactory factory, Integer index) {
        // A factory that refuses the test case ends the action silently, before any prompt.
        if (!factory.canAddTestStepToTestCase(testCase)) {
            return null;
        }
        String name = ModelItemNames.prompt("Specify name of the step", "New " + factory.getTestStepName() + " Step",
                ModelItemNames.createName(factory.getTestStepName(), testCase.getTestStepList()));
        // A null config comes either from a cancelled or blank name or from the factory itself;
        // both return null with no change.
        TestStepConfig config = name == null ? null : factory.createNewTestStep(testCase, name);
        if (config == null) {
            return null;
        }
        // A null index means size(), after the last step, so with 4 steps the new one gets index
        // 4.
        return testCase.insertTestStep(config, index == null ? testCase.getTestStepList().size() : index);
    }
}
