/*
 * A menu action appending a step of FTPTestStepFactory's type to the test case once the user names
 * it.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.teststeps.registry.FTPTestStepFactory;

public class AddFTPTestStepAction extends AbstractAddTestStepAction {

    public AddFTPTestStepAction() {
        super(FTPTestStepFactory.FTP_TYPE, "New FTP Step", "Adds an FTP/SFTP upload step to this test case");
    }
}
