/*
 * Prompts for a security test name, defaulting to the lowest free "SecurityTest N" among the test
 * case's security tests, and adds it. A cancel or a blank name adds nothing.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewSecurityTestAction extends AbstractSoapUIAction<WsdlTestCase> {

    public AddNewSecurityTestAction() {
        super("New Security Test", "Creates a security test for this test case");
    }

    @Override
    public void perform(WsdlTestCase testCase, Object param) {
        String name = ModelItemNames.prompt("Specify name of the security test for [" + testCase.getName() + "]",
                getName(), ModelItemNames.createName("SecurityTest", testCase.getSecurityTestList()));
        if (name != null) {
            // No panel is opened for the new security test.
            testCase.addNewSecurityTest(name);
        }
    }
}
