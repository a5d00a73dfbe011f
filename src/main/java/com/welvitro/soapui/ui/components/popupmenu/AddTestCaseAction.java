/*
 * Wraps a test suite in a Swing action that hands it to AddNewTestCaseAction when the action
 * fires. The suite must be a WsdlTestSuite, because the cast happens only when the action runs.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.testsuite.AddNewTestCaseAction;
import com.eviware.soapui.model.testsuite.TestSuite;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The test suite flyout's "Test Case": asks a name and adds a test case to the suite.
 */
public class AddTestCaseAction extends AbstractAction {
    private final TestSuite testSuite;

    public AddTestCaseAction(TestSuite testSuite) {
        this.testSuite = testSuite;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast fails with ClassCastException at click time, not at construction, if the suite
        // is of another type.
        new AddNewTestCaseAction().perform((WsdlTestSuite) testSuite, null);
    }
}
