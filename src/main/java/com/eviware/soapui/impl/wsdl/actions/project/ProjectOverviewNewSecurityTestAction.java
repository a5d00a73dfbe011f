/*
 * Collects every test case of every test suite in the project and picks one, directly or by
 * prompt. It then hands that test case to the action registered as AddNewSecurityTestAction, which
 * does the naming and creation.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.Registries;

import java.util.List;

/**
 * Creates a security test for one of the project's test cases; the user picks it when there are
 * several.
 */
public class ProjectOverviewNewSecurityTestAction extends AbstractSoapUIAction<WsdlProject> {

    public ProjectOverviewNewSecurityTestAction() {
        super("New Security Test", "Creates a security test for a test case of this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // Flattened in suite order, then test case order, so the prompt lists test cases grouped
        // by suite.
        List<WsdlTestCase> testCases = project.getTestSuiteList().stream()
                .flatMap(testSuite -> testSuite.getTestCaseList().stream()).toList();
        if (testCases.isEmpty()) {
            UISupport.showErrorMessage("Project [" + project.getName() + "] has no test case to create a security test for.");
            return;
        }
        // With exactly one test case no prompt appears; otherwise the prompt gives the chosen
        // element, or null when cancelled.
        Object testCase = testCases.size() == 1 ? testCases.get(0)
                : UISupport.prompt("Select the test case to create the security test for", getName(), testCases.toArray());
        if (testCase != null) {
            // Looked up by string id; the cast holds because the choices are the list's own
            // elements.
            Registries.getActionRegistry().getAction("AddNewSecurityTestAction").perform((WsdlTestCase) testCase, null);
        }
    }
}
