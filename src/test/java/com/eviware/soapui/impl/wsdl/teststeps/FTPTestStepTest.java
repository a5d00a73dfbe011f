/*
 * Exercises FTPTestStep against an FTP server and an SFTP server that StepHosts starts on free
 * ports over the same class-wide temporary root, so each upload is checked by reading the file
 * back under that root. step configures a step with the FTP port, the StepHosts credentials and a
 * local file written into the per-test folder, always uploading it as data.bin. Tests then change
 * the mode, port, server path or credentials before running the case. Further tests cover a kept
 * session's lifecycle and the step's editor panel.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.ComponentFinder;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.hosts.StepHosts;
import com.eviware.soapui.impl.wsdl.panels.teststeps.FTPTestStepPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPTestStepTest {
    /**
     * Static so both servers started in BeforeAll can serve it. It outlives single tests, so the
     * tests that read files back each upload into their own server path.
     */
    @TempDir
    static Path root;
    /**
     * A per-test folder holding the local upload file and the client key.
     */
    @TempDir
    Path local;
    private static FtpServer ftp;
    private static SshServer sftp;

    @BeforeAll
    static void startServers() throws Exception {
        ftp = StepHosts.startFtp(root, 0);
        sftp = StepHosts.startSftp(root, 0);
    }

    @AfterAll
    static void stopServers() throws Exception {
        ftp.stop();
        sftp.stop();
    }

    /**
     * The content is first written to upload.bin, and that path becomes the step's local path.
     */
    private FTPTestStep step(WsdlTestCase testCase, byte[] content) throws Exception {
        FTPTestStep step = (FTPTestStep) TestModels.addStep(testCase, "ftp");
        step.setHost("localhost");
        step.setPort(String.valueOf(StepHosts.ftpPort(ftp)));
        step.setUser(StepHosts.USER);
        step.setPassword(StepHosts.PASSWORD);
        step.setLocalPath(Files.write(local.resolve("upload.bin"), content).toString());
        step.setFileName("data.bin");
        return step;
    }

    /**
     * 512 bytes cycling through 0 to 255 twice, so every byte value is covered and any changed
     * byte fails the comparison.
     */
    private static byte[] allBytes() {
        byte[] content = new byte[512];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        return content;
    }

    @Test
    void uploadsIntoANewFolderByteForByte() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        // "incoming" does not exist under the root beforehand, so the step has to create it.
        step(testCase, allBytes()).setServerPath("incoming");

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        assertArrayEquals(allBytes(), Files.readAllBytes(root.resolve("incoming/data.bin")));
    }

    @Test
    void uploadsOverSftpWithAKey() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        FTPTestStep step = step(testCase, allBytes());
        step.setSftpMode(true);
        step.setPort(String.valueOf(sftp.getPort()));
        // With a wrong password, success can only come from authenticating with the key.
        step.setPassword("wrong");
        step.setPrivateKey(StepHosts.writeClientKey(local.resolve("key.pem")).toString());
        step.setServerPath("/keyed");

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        assertArrayEquals(allBytes(), Files.readAllBytes(root.resolve("keyed/data.bin")));
    }

    @Test
    void aKeptSessionIsOpenFromPrepareToFinish() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        step(testCase, allBytes()).setKeepSession(true);
        // The FTP server's statistics give the login counts compared before and after the run.
        FtpStatistics statistics = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
        int loginsBefore = statistics.getTotalLoginNumber();
        AtomicInteger openAfterUpload = new AtomicInteger();
        testCase.addTestRunListener(new TestRunListener() {
            @Override
            public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
                // Runs after the only step, recording how many sessions are still open at that
                // point.
                openAfterUpload.set(statistics.getCurrentLoginNumber());
            }
        });

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        // One session is open after the upload, and the whole run made exactly one new login.
        assertEquals(1, openAfterUpload.get());
        assertEquals(loginsBefore + 1, statistics.getTotalLoginNumber());
        // The server may count the logout after the run has returned, so the count is polled for
        // up to 5 seconds (100 × 50 ms).
        for (int i = 0; i < 100 && statistics.getCurrentLoginNumber() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, statistics.getCurrentLoginNumber());
    }

    @Test
    void aRefusedLoginFailsWithTheBundleMessage() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        step(testCase, allBytes()).setPassword("wrong");

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FAILED, runner.getStatus());
        // The reason ends with the bundle's message for a failed connection.
        assertTrue(runner.getReason().endsWith("Could not connect to the server"), runner.getReason());
    }

    @Test
    void thePanelRunsTheStepAloneWithItsEditedFields() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        FTPTestStep step = step(testCase, allBytes());
        step.setKeepSession(true);
        AtomicReference<FTPTestStepPanel> panel = new AtomicReference<>();
        // The panel is built and clicked on the event dispatch thread. The field named "Server
        // Path" is edited before Run, so the run has to pick up the edited value.
        SwingUtilities.invokeAndWait(() -> {
            panel.set(new FTPTestStepPanel(step));
            ComponentFinder.find(panel.get(), JTextField.class, f -> "Server Path".equals(f.getName())).setText("/panel");
            ComponentFinder.button(panel.get(), "Run").doClick();
        });
        JTextArea output = ComponentFinder.find(panel.get(), JTextArea.class);
        // Polls the output for up to 5 seconds until the "Status:" line appears.
        for (int i = 0; i < 100 && !output.getText().contains("Status:"); i++) {
            Thread.sleep(50);
        }

        assertTrue(output.getText().contains("Status: OK"), output.getText());
        // The file landing in panel/ shows the run used the edited server path.
        assertArrayEquals(allBytes(), Files.readAllBytes(root.resolve("panel/data.bin")));
    }
}
