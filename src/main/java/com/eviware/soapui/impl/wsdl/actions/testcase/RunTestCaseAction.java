package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Shows the test case's panel and runs the test case in the background.
 */
public class RunTestCaseAction extends AbstractSoapUIAction<WsdlTestCase> {

    public RunTestCaseAction() {
        super("Run", "Runs this test case");
    }

    @Override
    public void perform(WsdlTestCase testCase, Object param) {
        ApplicationEnvironment.getDesktop().showDesktopPanel(testCase);
        testCase.run(new StringToObjectMap(), true);
    }
}
