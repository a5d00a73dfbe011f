/*
 * Parses the options, opens one project file and runs it without a window, then reports each test
 * case and sets the exit code. run first registers the instance with RuntimeEnvironment, so the
 * getters at the end hand the parsed passwords and key on through it while the project opens and
 * runs. runProject registers a reset Allure collector before the run and copies its results only
 * when any were written. It then prints the status of every test case the suite runners return.
 * The exit code is 0 only when the project runner's status is FINISHED.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.WsdlTestSuiteRunner;
import com.eviware.soapui.impl.wsdl.support.WebhookServer;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.report.SensitiveDataSanitizer;
import com.eviware.soapui.report.allure.AllureReportCollector;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Runs all test suites of a project file without a window and prints the status of each test
 * case; the exit code is 1 when a test case failed. The Allure results of the run are copied to
 * {@value AllureReportCollector#ALLURE_DEFAULT_DIRECTORY} in the working folder. The passwords and
 * the access key are kept for the parts that need them and hidden in the logged command line.
 */
public class CmdLineRunner {
    private static final String USAGE =
            "Usage: CmdLineRunner [-x projectPassword] [-v settingsPassword] [-K|-accessKey|--accessKey key] project.xml";

    private String projectPassword;
    private String settingsPassword;
    private String accessKey;

    public static void main(String[] args) {
        // Headless mode is set before run starts anything, and run's return value becomes the
        // process exit code.
        System.setProperty("java.awt.headless", "true");
        System.exit(new CmdLineRunner().run(args));
    }

    public int run(String[] args) {
        RuntimeEnvironment.setCmdLineRunner(this);
        String projectFile = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // An option given as the last argument has no value and falls through to the usage
            // branch, e.g. "p.xml -x" prints the usage and returns 1.
            boolean hasValue = i + 1 < args.length;
            if (arg.equals("-x") && hasValue) {
                projectPassword = args[++i];
            } else if (arg.equals("-v") && hasValue) {
                settingsPassword = args[++i];
            } else if ((arg.equals("-K") || arg.equals("-accessKey") || arg.equals("--accessKey")) && hasValue) {
                accessKey = args[++i];
            } else if (!arg.startsWith("-") && projectFile == null) {
                projectFile = arg;
            } else {
                System.err.println(USAGE);
                return 1;
            }
        }
        // The command is echoed before the missing-file check, so it is printed even when the
        // usage follows.
        System.out.println(SensitiveDataSanitizer.getCommandWithHiddenSensitiveData(
                CmdLineRunner.class.getSimpleName() + " " + String.join(" ", args)));
        if (projectFile == null) {
            System.err.println(USAGE);
            return 1;
        }
        ApplicationEnvironment.init();
        WebhookServer.start();
        WsdlProject project;
        try {
            project = new WsdlProject(ApplicationEnvironment.getWorkspace(), new File(projectFile));
        } catch (Exception e) {
            System.err.println("Cannot open project " + projectFile + ": " + e.getMessage());
            return 1;
        }
        return runProject(project);
    }

    private int runProject(WsdlProject project) {
        AllureReportCollector collector = new AllureReportCollector();
        collector.reset();
        project.addProjectRunListener(collector);
        WsdlProjectRunner runner = new WsdlProjectRunner(project, null);
        try {
            runner.run();
            String results = collector.getAllureDataDirectory();
            // File.list gives null when the path is not a readable directory, so an unset,
            // unreadable or empty results folder copies nothing.
            String[] files = results == null ? null : new File(results).list();
            if (files != null && files.length > 0) {
                FileUtils.copyDirectory(new File(results), new File(AllureReportCollector.ALLURE_DEFAULT_DIRECTORY));
            }
        } catch (IOException e) {
            System.err.println("Cannot write the Allure results: " + e.getMessage());
        } finally {
            // The collector is released even when the copy fails, and the printing below still
            // runs after an IOException.
            collector.release();
        }
        for (WsdlTestSuiteRunner suiteRunner : runner.getResults()) {
            for (WsdlTestCaseRunner caseRunner : suiteRunner.getResults()) {
                String reason = caseRunner.getReason();
                // Prints e.g. "Orders / Place order: FINISHED", with " - " and the reason appended
                // when the runner has one.
                System.out.println(suiteRunner.getTestSuite().getName() + " / " + caseRunner.getTestCase().getName()
                        + ": " + caseRunner.getStatus() + (reason != null ? " - " + reason : ""));
            }
        }
        System.out.println("Project " + project.getName() + ": " + runner.getStatus());
        // Any project status other than FINISHED exits with 1.
        return runner.getStatus() == Status.FINISHED ? 0 : 1;
    }

    public String getProjectPassword() {
        return projectPassword;
    }

    public String getSoapUISettingsPassword() {
        return settingsPassword;
    }

    public String getSlmAccessKeyFromCommandLine() {
        return accessKey;
    }
}
