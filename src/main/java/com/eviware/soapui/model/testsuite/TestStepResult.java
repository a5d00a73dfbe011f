/*
 * The outcome of running one step: the step, a TestStepStatus, messages and the time taken, all of
 * which writeTo prints.
 */
package com.eviware.soapui.model.testsuite;

import java.io.PrintWriter;

public interface TestStepResult {

    enum TestStepStatus {
        UNKNOWN, OK, FAILED, CANCELED
    }

    TestStep getTestStep();

    TestStepStatus getStatus();

    String[] getMessages();

    long getTimeTaken();

    /**
     * Writes the status, time taken, messages and error of the step.
     */
    void writeTo(PrintWriter writer);
}
