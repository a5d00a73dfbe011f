/*
 * Registers the ftp step type and builds FTP steps, either from saved configs or as new steps with
 * a default port and server path.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.FTPTestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

public class FTPTestStepFactory extends WsdlTestStepFactory {
    public static final String FTP_TYPE = "ftp";

    public FTPTestStepFactory() {
        super(FTP_TYPE, "FTP", "Uploads a file to an FTP or SFTP server", FTPTestStep.ICON_NAME, 60);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        // FTP steps are always built with hasEditor set to true.
        return new FTPTestStep(testCase, config, true, forLoadTest);
    }

    /**
     * A new step connects to port 21 and writes to the server's root folder.
     */
    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        TestStepConfig config = newTestStepConfig(name);
        // changeType gives the config element the FTPTestStepConfig schema type, which makes the
        // cast valid and the port and transaction setters available.
        FTPTestStepConfig ftpConfig = (FTPTestStepConfig) config.addNewConfig().changeType(FTPTestStepConfig.type);
        ftpConfig.setPort(21);
        // A single transaction is created, and its server path is the root.
        ftpConfig.addNewTransaction().setServerPath("/");
        return config;
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
