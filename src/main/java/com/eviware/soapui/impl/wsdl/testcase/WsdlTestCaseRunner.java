/*
 * Drives one run of a test case. start moves the status from INITIALIZED to RUNNING exactly once,
 * and runSteps does the work on the caller's thread or a pool thread. stop is the single
 * synchronized place where a running run gets its final status and reason. Because stop acts only
 * while RUNNING, the first ending wins, whether it is a cancel, a fail-on-error stop, an exception
 * or the normal end.
 */
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the enabled steps of a test case in order. A failed step fails the run; the run stops there
 * when the test case fails on error, and goes on otherwise. Cancelling stops the run before its
 * next step and asks the running step to cancel. The status is final before afterRun is called.
 */
public class WsdlTestCaseRunner implements TestCaseRunner {
    private final WsdlTestCase testCase;
    private final WsdlTestRunContext runContext;
    /**
     * Volatile because cancel and the getters are called from threads other than the one running
     * the steps.
     */
    private volatile Status status = Status.INITIALIZED;
    private volatile String reason;
    private volatile WsdlTestStep currentStep;

    public WsdlTestCaseRunner(WsdlTestCase testCase, StringToObjectMap properties) {
        this.testCase = testCase;
        this.runContext = new WsdlTestRunContext(this, properties);
    }

    public void start(boolean async) {
        synchronized (this) {
            // The check and the switch to RUNNING happen under the lock before the work starts, so
            // a second start throws even while the first run is still going.
            if (status != Status.INITIALIZED) {
                throw new IllegalStateException("A test case runner runs once");
            }
            status = Status.RUNNING;
        }
        if (async) {
            ThreadPools.getThreadPool().execute(this::runSteps);
        } else {
            runSteps();
        }
    }

    private void runSteps() {
        List<TestRunListener> listeners = testCase.getTestRunListeners();
        List<WsdlTestStep> steps = new ArrayList<>(testCase.getTestStepList());
        // Listeners and enabled steps are fixed here, so changes to the test case during the run
        // do not affect it.
        steps.removeIf(WsdlTestStep::isDisabled);
        String failure = null;
        try {
            for (TestRunListener listener : listeners) {
                listener.beforeRun(this, runContext);
            }
            for (WsdlTestStep step : steps) {
                // Every step is prepared before the first one runs.
                step.prepare(this, runContext);
            }
            for (int i = 0; i < steps.size() && status == Status.RUNNING; i++) {
                WsdlTestStep step = steps.get(i);
                currentStep = step;
                runContext.setCurrentStep(step);
                for (TestRunListener listener : listeners) {
                    listener.beforeStep(this, runContext, step);
                }
                // A listener may cancel in beforeStep; the step then does not run.
                if (status != Status.RUNNING) {
                    break;
                }
                TestStepResult result = runStep(step);
                for (TestRunListener listener : listeners) {
                    listener.afterStep(this, runContext, result);
                }
                // Only the first failure sets the reason. Example: A passes, B fails with messages
                // x and y, C passes, and fail on error is off. C still runs, and the run ends
                // FAILED with the reason Test step [B] failed: x and y joined by a line separator.
                if (result.getStatus() == TestStepStatus.FAILED && failure == null) {
                    String[] messages = result.getMessages();
                    failure = "Test step [" + step.getName() + "] failed"
                            + (messages.length > 0 ? ": " + String.join(System.lineSeparator(), messages) : "");
                }
                if (failure != null && testCase.isFailOnError()) {
                    stop(Status.FAILED, failure);
                }
            }
        } catch (Exception e) {
            // An exception from a listener or from prepare fails the run with its text; a failing
            // step does not get here, because runStep turns it into a result.
            stop(Status.FAILED, e.toString());
        } finally {
            currentStep = null;
            // Every enabled step is finished, including those that never ran because the run
            // stopped early.
            for (WsdlTestStep step : steps) {
                step.finish(this, runContext);
            }
        }
        // Does nothing if the run has already ended, so a cancel or an earlier failure keeps its
        // status and reason.
        stop(failure == null ? Status.FINISHED : Status.FAILED, failure);
        for (TestRunListener listener : listeners) {
            listener.afterRun(this, runContext);
        }
    }

    private TestStepResult runStep(WsdlTestStep step) {
        try {
            return step.run(this, runContext);
        } catch (Throwable e) {
            WsdlTestStepResult result = new WsdlTestStepResult(step);
            result.setStatus(TestStepStatus.FAILED);
            result.setError(e);
            result.addMessage(e.toString());
            return result;
        }
    }

    /**
     * Ends a running run with the status; a run that has already ended keeps its status.
     */
    private synchronized boolean stop(Status newStatus, String why) {
        if (status != Status.RUNNING) {
            return false;
        }
        status = newStatus;
        reason = why;
        return true;
    }

    @Override
    public void cancel(String reason) {
        WsdlTestStep step = currentStep;
        // The step read before stopping is asked to cancel only when this call ended the run;
        // cancelling an ended run changes nothing.
        if (stop(Status.CANCELED, reason) && step != null) {
            step.cancel();
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public WsdlTestCase getTestCase() {
        return testCase;
    }
}
