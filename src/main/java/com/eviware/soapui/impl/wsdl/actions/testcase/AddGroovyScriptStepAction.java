/*
 * A menu action appending a step of GroovyScriptStepFactory's type after the last step of the test
 * case.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.teststeps.registry.GroovyScriptStepFactory;

public class AddGroovyScriptStepAction extends AbstractAddTestStepAction {

    public AddGroovyScriptStepAction() {
        super(GroovyScriptStepFactory.GROOVY_TYPE, "New Groovy Script Step", "Adds a Groovy script step to this test case");
    }
}
