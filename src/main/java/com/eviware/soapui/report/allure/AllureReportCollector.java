/*
 * Turns ReadyAPI test case and test step runs into Allure result files inside a private temporary
 * directory. The constructor creates that directory and an AllureLifecycle that writes into it.
 * reset reads the enable setting, empties the directory and writes an environment file. Project
 * and suite callbacks only add this collector as a listener to suites and test cases, or remove it
 * again. Test case callbacks then schedule, start, update, stop and write one TestResult per test
 * case, keyed by test case id, and step callbacks open and close StepResults inside it. Runs
 * flagged as called from another test case are skipped.
 */
package com.eviware.soapui.report.allure;

import com.eviware.soapui.SoapUIProSettings;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.report.ReportCollector;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.util.FileRemover;

import io.qameta.allure.AllureLifecycle;
import io.qameta.allure.FileSystemResultsWriter;
import io.qameta.allure.model.Label;
import io.qameta.allure.model.Parameter;
import io.qameta.allure.model.Status;
import io.qameta.allure.model.StatusDetails;
import io.qameta.allure.model.StepResult;
import io.qameta.allure.model.TestResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllureReportCollector implements ReportCollector {

    public static final String ALLURE_DEFAULT_DIRECTORY = "allure-results";

    private static final String ENVIRONMENT_CREATE_ERROR = "Unable to collect all data for the Allure report.";
    private static final String REPORT_DIRECTORY_CLEAN_ERROR = "The Allure report directory cannot be cleared.";
    private static final String RESULT_TESTCASE_DESCRIPTION = "ReadyAPI test case results";
    private static final String RESULT_TESTSTEP_PARAMETER_NAME = "Details";
    private static final String RESULT_TESTSTEP_DESCRIPTION = "ReadyAPI test step details";
    private static final String RESULT_STATUS_DETAILS_MESSAGE = "Status details";
    private static final String ALLURE_REPORT_COLLECTOR_TEMP_DIRECTORY_CREATE =
            "Unable to create a temporary folder for Allure reports. No data will be collected.";

    private static final Logger log = LoggerFactory.getLogger(AllureReportCollector.class);

    private static final String RUN_CONTEXT_PROPERTY_CALLING_TEST_CASE_RUNNER = "#CallingTestCaseRunner#";
    private static final String ENVIRONMENT_FILE_NAME = "environment.properties";
    private static final String LABEL_SUITE_NAME = "suite";
    private static final String PREFIX_TMP_DIR = "rallr-";

    /**
     * Holds test cases that have started but are not yet written, keyed by test case id; an entry
     * lives from beforeRun until afterRun writes it.
     */
    private final Map<String, TestResult> testCasesCollection = new HashMap<>();

    /**
     * Stays null when the temporary directory could not be created; the collecting callbacks then
     * return early.
     */
    private String tempDir;
    private AllureLifecycle lifecycle;

    /**
     * Set by reset from the settings; while it is true, no result data is collected.
     */
    private boolean skipCollectData;

    /**
     * The new directory is registered with FileRemover to be deleted later; if it cannot be
     * created, tempDir and lifecycle both stay null.
     */
    public AllureReportCollector() {
        try {
            Path path = Files.createTempDirectory(PREFIX_TMP_DIR);
            tempDir = path.toString();
            lifecycle = new AllureLifecycle(new FileSystemResultsWriter(path));
            FileRemover.addFileToDelete(new File(tempDir));
        } catch (IOException ioe) {
            log.error(ALLURE_REPORT_COLLECTOR_TEMP_DIRECTORY_CREATE, ioe);
            tempDir = null;
            lifecycle = null;
        }
    }

    /**
     * A failed deletion is only logged, so release never throws.
     */
    public void release() {
        if (StringUtils.hasContent(tempDir)) {
            try {
                FileUtils.deleteDirectory(new File(tempDir));
            } catch (IOException ioe) {
                log.warn("Failed to delete temporary Allure report directory: {}", tempDir, ioe);
            }
        }
    }

    public String getAllureDataDirectory() {
        return tempDir;
    }

    /**
     * Writes environment.properties into the temporary directory with the product title as its
     * header; I/O errors are logged and not passed on.
     */
    @SneakyThrows
    private void writeEnvironmentProperties(Properties properties) {
        try (FileWriter writer = new FileWriter(new File(tempDir, ENVIRONMENT_FILE_NAME))) {
            properties.store(writer, ReadyApiCoreModule.READY_API_TITLE + System.lineSeparator());
        } catch (IOException ioe) {
            log.error(ENVIRONMENT_CREATE_ERROR, ioe);
        }
    }

    private void generateEnvironment() {
        // Only standard JVM and OS system properties go into the Allure environment file.
        Properties properties = new Properties();
        for (String name : new String[]{"java.version", "java.vendor", "java.vm.name", "os.name", "os.version",
                "os.arch", "file.encoding", "user.language"}) {
            String value = System.getProperty(name);
            // A property the JVM does not define is skipped, since Properties does not accept null
            // values.
            if (value != null) {
                properties.setProperty(name, value);
            }
        }
        writeEnvironmentProperties(properties);
    }

    public void reset() {
        // The setting counts as true when it is absent, so collection is on by default.
        skipCollectData = !ApplicationEnvironment.getSettings().getBoolean(
                "Enable Allure Reports",
                Boolean.parseBoolean("true"));

        // When reports are disabled or there is no directory, the map, the directory and the
        // environment file are all left as they were.
        if (skipCollectData || tempDir == null) {
            return;
        }

        testCasesCollection.clear();
        try {
            File reportDirectory = new File(tempDir);
            // Removes the previous run's result files; the environment file is written again just
            // after.
            FileUtils.cleanDirectory(reportDirectory);
        } catch (IOException ioe) {
            log.warn(REPORT_DIRECTORY_CLEAN_ERROR, ioe);
        }

        generateEnvironment();
    }

    @Override
    public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        if (skipCollectData || tempDir == null || isCallingByTestCase(runContext)) {
            return;
        }

        TestCase testCase = runContext.getTestCase();

        // The test case id serves as the Allure uuid, and the later update, stop and write calls
        // look the result up by that same id.
        TestResult testCaseAllureResult = new TestResult();
        testCaseAllureResult.setStart(System.currentTimeMillis());
        testCaseAllureResult.setUuid(testCase.getId());
        testCaseAllureResult.setName(testCase.getName());
        testCaseAllureResult.setDescription(RESULT_TESTCASE_DESCRIPTION);
        Label labelSuite = new Label();
        labelSuite.setName(LABEL_SUITE_NAME);
        // The suite label carries the test suite's label, which Allure uses to group results by
        // suite.
        labelSuite.setValue(testCase.getTestSuite().getLabel());
        testCaseAllureResult.setLabels(Collections.singletonList(labelSuite));

        testCasesCollection.put(testCase.getId(), testCaseAllureResult);
        // The result is scheduled before it is started, because the lifecycle starts a test case
        // by the uuid of a result it already holds.
        lifecycle.scheduleTestCase(testCaseAllureResult);

        lifecycle.startTestCase(testCaseAllureResult.getUuid());
    }

    protected boolean isCallingByTestCase(TestCaseRunContext runContext) {
        // A null context counts as a top-level run; only the calling-runner property marks a run
        // started from another test case.
        if (runContext != null) {
            boolean hasContextPropertyCaller = runContext.getProperty(RUN_CONTEXT_PROPERTY_CALLING_TEST_CASE_RUNNER)
                    != null;
            if (hasContextPropertyCaller) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        // There is no tempDir check here; without a directory, beforeRun stored no entry, so the
        // containsKey checks below keep the null lifecycle unused.
        if (skipCollectData || isCallingByTestCase(runContext)) {
            return;
        }

        TestCase testCase = testRunner.getTestCase();
        if (testCasesCollection.containsKey(testCase.getId())) {
            lifecycle.updateTestCase(runContext.getTestCase().getId(), new Consumer<TestResult>() {
                @Override
                public void accept(TestResult testResult) {
                    // The status is left unchanged while the runner is still INITIALIZED or
                    // RUNNING. CANCELED maps to SKIPPED, FAILED to FAILED and FINISHED to PASSED,
                    // and any other status sets nothing.
                    if (TestRunner.Status.INITIALIZED != testRunner.getStatus() &&
                            TestRunner.Status.RUNNING != testRunner.getStatus()) {
                        if (TestRunner.Status.CANCELED == testRunner.getStatus()) {
                            testResult.setStatus(Status.SKIPPED);
                        }
                        if (TestRunner.Status.FAILED == testRunner.getStatus()) {
                            testResult.setStatus(Status.FAILED);
                        }
                        if (TestRunner.Status.FINISHED == testRunner.getStatus()) {
                            testResult.setStatus(Status.PASSED);
                        }
                    }
                }
            });
        }

        // The result is stopped before it is written. Its entry is then removed, so a second
        // afterRun for the same id writes nothing.
        if (testCasesCollection.containsKey(testCase.getId())) {
            lifecycle.stopTestCase(testCase.getId());
            lifecycle.writeTestCase(testCase.getId());
            testCasesCollection.remove(testCase.getId());
        }
    }

    @Override
    public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        if (skipCollectData || tempDir == null || isCallingByTestCase(runContext)) {
            return;
        }

        // Falls through to the three-argument overload with the step the context is currently on.
        beforeStep(testRunner, runContext, runContext.getCurrentStep());
    }

    @Override
    public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
        if (skipCollectData || tempDir == null || isCallingByTestCase(runContext)) {
            return;
        }

        StepResult stepResult = new StepResult();
        stepResult.setName(testStep.getName());
        stepResult.setDescription(RESULT_TESTSTEP_DESCRIPTION);

        // The test case id is the parent uuid, so the step nests under the result started in
        // beforeRun, and the step id becomes the step's own uuid.
        lifecycle.startStep(testStep.getTestCase().getId(), testStep.getId(), stepResult);
    }

    @Override
    public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
        if (skipCollectData || tempDir == null || isCallingByTestCase(runContext)) {
            return;
        }

        TestStep currentStep = result.getTestStep();
        lifecycle.updateStep(currentStep.getId(), new Consumer<StepResult>() {
            @Override
            public void accept(StepResult stepResult) {
                // OK maps to PASSED, FAILED to FAILED and CANCELED to SKIPPED; any other step
                // status leaves the status unset.
                switch (result.getStatus()) {
                    case OK:
                        stepResult.setStatus(Status.PASSED);
                        break;
                    case FAILED:
                        stepResult.setStatus(Status.FAILED);
                        break;
                    case CANCELED:
                        stepResult.setStatus(Status.SKIPPED);
                        break;
                    default:
                        break;
                }
                StatusDetails sd = new StatusDetails();
                String message = getMessage(result, testRunner);
                sd.setMessage(message);
                stepResult.setStatusDetails(sd);

                String details = "";
                // The full step output is captured only when complete message logs are enabled for
                // the test case and the step failed.
                if (testRunner.getTestCase().getSettings().getBoolean(SoapUIProSettings.COMPLETE_MESSAGE_LOGS)
                        && result.getStatus() == TestStepResult.TestStepStatus.FAILED) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter writer = new PrintWriter(stringWriter);
                    result.writeTo(writer);
                    details = stringWriter.toString();
                }

                // The details parameter is added only when there is captured output, and it
                // replaces the step's whole parameter list.
                if (StringUtils.hasContent(details)) {
                    Parameter param = new Parameter();
                    param.setName(RESULT_TESTSTEP_PARAMETER_NAME);
                    param.setValue(details);

                    stepResult.setParameters(Collections.singletonList(param));
                }
            }
        });
        // The step is stopped after its update, so status, message and details are in place when
        // it closes.
        lifecycle.stopStep(currentStep.getId());
    }

    private String getMessage(final TestStepResult result, final TestCaseRunner testRunner) {
        // Messages are joined with the platform line separator, so ["a", "b"] gives "a\nb" on
        // Unix. With no messages, the runner's reason is used, and if that is empty too, the fixed
        // status text.
        if (ArrayUtils.isNotEmpty(result.getMessages())) {
            return Arrays.stream(result.getMessages()).collect(Collectors.joining(System.lineSeparator()));
        }
        return !StringUtils.isNullOrEmpty(testRunner.getReason()) ? testRunner.getReason() : RESULT_STATUS_DETAILS_MESSAGE;
    }

    @Override
    public void beforeRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
    }

    @Override
    public void afterRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
    }

    @Override
    public void beforeTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCase testCase) {
        // Registers this collector for the test case's own callbacks; afterTestCase removes it
        // again.
        testCase.addTestRunListener(this);
    }

    @Override
    public void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext,
                              TestCaseRunner testCaseRunner) {
        testCaseRunner.getTestCase().removeTestRunListener(this);
    }

    @Override
    public void beforeTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext, TestSuite testSuite) {
        // Registers this collector for the suite's callbacks; afterTestSuite removes it again.
        testSuite.addTestSuiteRunListener(this);
    }

    @Override
    public void afterTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext,
                               TestSuiteRunner testRunner) {
        testRunner.getTestSuite().removeTestSuiteRunListener(this);
    }

    @Override
    public void beforeRun(ProjectRunner projectRunner, ProjectRunContext runContext) {
    }

    @Override
    public void afterRun(ProjectRunner projectRunner, ProjectRunContext runContext) {
    }

}
