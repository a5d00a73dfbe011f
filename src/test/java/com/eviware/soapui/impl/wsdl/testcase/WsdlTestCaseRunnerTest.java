/*
 * Covers WsdlTestCaseRunner on groovy script steps. A failing step fails and stops the run,
 * failOnError false lets the run go on, a cancel stops it before the next step, and an
 * asynchronous run sees its start properties. TestModels.stepResults collects each TestStepResult
 * of a run in order, and statuses reduces them to their statuses for comparison. A TestRunListener
 * records the order of callbacks, showing that beforeRun sees RUNNING and that the context's
 * current step is set before beforeStep fires.
 */
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WsdlTestCaseRunnerTest {

    /**
     * Steps are named "Step 1", "Step 2" and so on, in argument order.
     */
    private static WsdlTestCase testCase(String... scripts) {
        WsdlTestCase testCase = new WorkspaceImpl().createProject("P").addNewTestSuite("S").addNewTestCase("C");
        for (int i = 0; i < scripts.length; i++) {
            TestStepConfig config = WsdlTestStepRegistry.getInstance().getFactory("groovy")
                    .createNewTestStep(testCase, "Step " + (i + 1));
            ((WsdlGroovyScriptTestStep) testCase.addTestStep(config)).setScript(scripts[i]);
        }
        return testCase;
    }

    private static List<TestStepStatus> statuses(List<TestStepResult> results) {
        return results.stream().map(TestStepResult::getStatus).toList();
    }

    @Test
    void failedStepFailsTheRunWithItsMessageAndStopsIt() {
        // Step 1 stores 4 and step 2 asserts 5, so the run fails at step 2 and step 3 must never
        // run.
        WsdlTestCase testCase = testCase("context.setProperty('total', 4)", "assert context.getProperty('total') == 5",
                "log.info('not reached')");
        List<TestStepResult> results = TestModels.stepResults(testCase);
        List<String> events = new ArrayList<>();
        testCase.addTestRunListener(new TestRunListener() {
            @Override
            public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
                events.add("beforeRun " + testRunner.getStatus());
            }

            @Override
            public void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
                events.add("beforeStep " + testStep.getName() + " " + (runContext.getCurrentStep() == testStep));
            }

            @Override
            public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
                events.add("afterStep " + result.getTestStep().getName() + " " + result.getStatus());
            }

            @Override
            public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
                events.add("afterRun " + testRunner.getStatus());
            }
        });

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FAILED, runner.getStatus());
        // There are only two results, so step 3 produced none.
        assertEquals(List.of(TestStepStatus.OK, TestStepStatus.FAILED), statuses(results));
        String message = results.get(1).getMessages()[0];
        assertTrue(message.contains("assert context.getProperty('total') == 5"), message);
        // The reason names the failed step in brackets, followed by the assertion text.
        assertTrue(runner.getReason().startsWith("Test step [Step 2] failed: assert"), runner.getReason());
        // No beforeStep for step 3 appears, and afterRun already sees FAILED.
        assertEquals(List.of("beforeRun RUNNING", "beforeStep Step 1 true", "afterStep Step 1 OK",
                "beforeStep Step 2 true", "afterStep Step 2 FAILED", "afterRun FAILED"), events);
    }

    @Test
    void runGoesOnPastAFailureWhenTheTestCaseSaysSo() {
        // Step 1 throws, and steps 2 and 3 are empty scripts.
        WsdlTestCase testCase = testCase("throw new IllegalStateException('broken')", "", "");
        testCase.getConfig().setFailOnError(false);
        // A disabled step yields no result at all, so the second result belongs to step 3.
        testCase.getTestStepList().get(1).getConfig().setDisabled(true);
        List<TestStepResult> results = TestModels.stepResults(testCase);

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        // The run still ends FAILED even though it went on past the failure.
        assertEquals(Status.FAILED, runner.getStatus());
        assertEquals(List.of(TestStepStatus.FAILED, TestStepStatus.OK), statuses(results));
        // The step's message is the exception message alone.
        assertEquals("broken", results.get(0).getMessages()[0]);
        assertEquals("Step 3", results.get(1).getTestStep().getName());
    }

    @Test
    void cancelStopsBeforeTheNextStep() {
        // The step cancels its own run. It still finishes OK, and its text becomes the runner's
        // reason.
        WsdlTestCase testCase = testCase("testRunner.cancel('enough')", "assert false");
        List<TestStepResult> results = TestModels.stepResults(testCase);

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.CANCELED, runner.getStatus());
        assertEquals("enough", runner.getReason());
        // Step 2 never runs.
        assertEquals(List.of(TestStepStatus.OK), statuses(results));
    }

    @Test
    void asyncRunPassesWithItsStartProperties() throws Exception {
        WsdlTestCase testCase = testCase("assert context.getProperty('user') == 'ann'");
        List<Status> finished = new ArrayList<>();
        // Monitor on which the test waits for afterRun from the run thread; finished is only
        // touched while this lock is held.
        Object done = new Object();
        testCase.addTestRunListener(new TestRunListener() {
            @Override
            public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
                synchronized (done) {
                    finished.add(testRunner.getStatus());
                    done.notifyAll();
                }
            }
        });
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("user", "ann");

        // true runs the case on another thread, so this call returns before the step completes.
        testCase.run(properties, true);

        synchronized (done) {
            // Waits at most 20 seconds, waking on notifyAll or every second. The loop covers
            // wakeups without a result, and it is skipped if afterRun already ran.
            long end = System.currentTimeMillis() + 20000;
            while (finished.isEmpty() && System.currentTimeMillis() < end) {
                done.wait(1000);
            }
        }
        // An empty list here means afterRun did not arrive within the limit.
        assertEquals(List.of(Status.FINISHED), finished);
    }
}
