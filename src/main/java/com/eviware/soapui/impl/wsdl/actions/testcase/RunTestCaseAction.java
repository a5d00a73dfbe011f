/*
 * Opens or focuses the test case panel, then starts a run either through that panel's own run
 * action or directly on the model.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;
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
        DesktopPanel panel = ApplicationEnvironment.getDesktop().showDesktopPanel(testCase);
        // The panel's run action starts the run as the panel's own control would. Only when the
        // panel lacks one does the test case run directly with an empty context map.
        if (panel instanceof ModelItemHeaderDesktopPanel<?> headerPanel && headerPanel.getRunAction() != null) {
            headerPanel.getRunAction().actionPerformed(null);
        } else {
            testCase.run(new StringToObjectMap(), true);
        }
    }
}
