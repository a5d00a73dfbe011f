package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Asks for a name and adds a new step of the type, as its factory makes it, to the test case.
 */
public abstract class AbstractAddTestStepAction extends AbstractSoapUIAction<WsdlTestCase> {
    private final String type;

    protected AbstractAddTestStepAction(String type, String name, String description) {
        super(name, description);
        this.type = type;
    }

    @Override
    public void perform(WsdlTestCase testCase, Object param) {
        WsdlTestStepFactory factory = WsdlTestStepRegistry.getInstance().getFactory(type);
        if (!factory.canAddTestStepToTestCase(testCase)) {
            return;
        }
        String name = ModelItemNames.prompt("Specify name of the step", getName(),
                ModelItemNames.createName(factory.getTestStepName(), testCase.getTestStepList()));
        TestStepConfig config = name == null ? null : factory.createNewTestStep(testCase, name);
        if (config != null) {
            testCase.addTestStep(config);
        }
    }
}
