/*
 * Adds an empty test suite with a user-given name to a project. The default name is built by
 * createName from "TestSuite" and the project's existing suites. Cancelling adds nothing, and no
 * duplicate check is made here.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

public class AddNewTestSuiteAction extends AbstractSoapUIAction<WsdlProject> {

    public AddNewTestSuiteAction() {
        super("New TestSuite", "Creates a new TestSuite in this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        String name = ModelItemNames.prompt("Specify name of TestSuite", getName(),
                ModelItemNames.createName("TestSuite", project.getTestSuiteList()));
        if (name != null) {
            project.addNewTestSuite(name);
        }
    }
}
