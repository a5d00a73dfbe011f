/*
 * Subclasses give only a step type and their texts. perform delegates to AddWsdlTestStepAction
 * with that type's factory and a null index, so the named step is appended after the last one.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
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
        // The returned step is discarded, so no panel is opened for it.
        new AddWsdlTestStepAction().perform(testCase, WsdlTestStepRegistry.getInstance().getFactory(type), null);
    }
}
