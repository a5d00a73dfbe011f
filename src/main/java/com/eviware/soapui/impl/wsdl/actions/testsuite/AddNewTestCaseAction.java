/*
 * Adds a test case to a test suite: perform asks the user for a name, proposing one built from
 * "TestCase" and the suite's current test case list. It creates the test case only when the prompt
 * returns a name.
 */
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewTestCaseAction extends AbstractSoapUIAction<WsdlTestSuite> {

    public AddNewTestCaseAction() {
        super("New TestCase", "Creates a new TestCase in this test suite");
    }

    @Override
    public void perform(WsdlTestSuite testSuite, Object param) {
        String name = ModelItemNames.prompt("Specify name of TestCase", getName(),
                ModelItemNames.createName("TestCase", testSuite.getTestCaseList()));
        if (name != null) {
            testSuite.addNewTestCase(name);
        }
    }
}
