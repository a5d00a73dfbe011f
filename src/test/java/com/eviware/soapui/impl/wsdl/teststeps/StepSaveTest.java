/*
 * Saves a project with an FTP step and a webhook step to XML, loads it into a new project and
 * checks that host, SFTP mode, server path and webhook path come back unchanged, with the steps in
 * their original order.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StepSaveTest {

    @Test
    void ftpAndWebhookStepsKeepTheirSettingsThroughSaveAndReopen(@TempDir Path dir) throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        FTPTestStep ftp = (FTPTestStep) TestModels.addStep(testCase, "ftp");
        // No port is set, yet the reopened step reports 21, so an unset port reads back as 21 even
        // in SFTP mode.
        ftp.setHost("files.example");
        ftp.setSftpMode(true);
        ftp.setServerPath("/in");
        ((WebhookTestStep) TestModels.addStep(testCase, "WebHookTestStep")).setPath("/orders?id=${#Project#id}");
        File file = dir.resolve("p.xml").toFile();
        testCase.getProject().saveIn(file);

        // Loading goes through a fresh workspace, so the steps are read only from the saved file.
        List<WsdlTestStep> steps = new WsdlProject(new WorkspaceImpl(), file).getTestSuiteList().get(0)
                .getTestCaseList().get(0).getTestStepList();

        FTPTestStep reopened = (FTPTestStep) steps.get(0);
        assertEquals(List.of("files.example", "21", "/in"),
                List.of(reopened.getHost(), reopened.getPort(), reopened.getServerPath()));
        assertTrue(reopened.isSftpMode());
        assertEquals("/orders?id=${#Project#id}", ((WebhookTestStep) steps.get(1)).getPath());
    }
}
