package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.registry.GroovyScriptStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddGroovyScriptStepAction extends AbstractSoapUIAction<WsdlTestCase> {

    public AddGroovyScriptStepAction() {
        super("New Groovy Script Step", "Adds a Groovy script step to this test case");
    }

    @Override
    public void perform(WsdlTestCase testCase, Object param) {
        String name = ModelItemNames.prompt("Specify name of the step", getName(),
                ModelItemNames.createName("Groovy Script", testCase.getTestStepList()));
        if (name != null) {
            testCase.addTestStep(WsdlTestStepRegistry.getInstance().getFactory(GroovyScriptStepFactory.GROOVY_TYPE)
                    .createNewTestStep(testCase, name));
        }
    }
}
