/*
 * Records one run of a test step, with its status, messages, optional error and elapsed
 * milliseconds, and prints them as a plain-text report. submit builds the whole result for a
 * request step: it times the send, adds the HTTP status line and any assertion errors as messages,
 * and chooses OK or FAILED. Callers that fill a result themselves must call startTimer before
 * stopTimer, since stopTimer measures from the last startTime, which is zero if startTimer never
 * ran.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.submit.transports.http.BaseHttpResponse;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class WsdlTestStepResult implements TestStepResult {
    private final WsdlTestStep testStep;
    /**
     * When set, replaces testStep in what getTestStep returns; writeTo always prints the name of
     * testStep.
     */
    private WsdlTestStep jmsTestStep;
    private final List<String> messages = new ArrayList<>();
    /**
     * Stays UNKNOWN until a status is set; submit always replaces it with OK or FAILED.
     */
    private TestStepStatus status = TestStepStatus.UNKNOWN;
    private Throwable error;
    private long startTime;
    private long timeTaken;

    public WsdlTestStepResult(WsdlTestStep testStep) {
        this.testStep = testStep;
    }

    /**
     * The result of a request step's run: the request sent in a context of the step within the run
     * context, OK with a response that the step's assertions (if any) pass, FAILED when it cannot be sent or when missing tells what it lacks.
     */
    public static WsdlTestStepResult submit(WsdlTestStep testStep, Request request, TestCaseRunContext runContext, String missing) {
        WsdlTestStepResult result = new WsdlTestStepResult(testStep);
        result.startTimer();
        // A step that already knows it cannot be sent fails without calling the request, and the
        // given text is its only message.
        if (missing != null) {
            result.setStatus(TestStepStatus.FAILED);
            result.addMessage(missing);
        } else {
            try {
                WsdlSubmitContext submitContext = new WsdlSubmitContext(testStep, runContext);
                Response response = request.submit(submitContext);
                // Only HTTP responses add a message, their status line, which comes before any
                // assertion errors.
                if (response instanceof BaseHttpResponse httpResponse) {
                    result.addMessage(httpResponse.getStatusLine());
                }
                // Steps that are not request steps have no assertions, so any response they get
                // counts as OK.
                List<String> errors = testStep instanceof AbstractRequestTestStep<?> step
                        ? step.assertResponse(response, submitContext) : List.of();
                errors.forEach(result::addMessage);
                // Example: two failing assertions give the messages [status line, error 1, error
                // 2] and FAILED; no errors give OK.
                result.setStatus(errors.isEmpty() ? TestStepStatus.OK : TestStepStatus.FAILED);
            } catch (Exception e) {
                result.setStatus(TestStepStatus.FAILED);
                result.setError(e);
                // An exception without a message falls back to toString, so a failed send always
                // leaves at least one message that names the failure.
                result.addMessage(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
        // Reached on every path, because exceptions are caught above, so timeTaken covers the
        // whole send including assertions.
        result.stopTimer();
        return result;
    }

    /**
     * The step of the result: the JMS step that ran this result's step within it, if one did.
     */
    @Override
    public WsdlTestStep getTestStep() {
        return jmsTestStep != null ? jmsTestStep : testStep;
    }

    public void setJmsTestStep(JMSTestStep jmsTestStep) {
        this.jmsTestStep = jmsTestStep;
    }

    @Override
    public TestStepStatus getStatus() {
        return status;
    }

    public void setStatus(TestStepStatus status) {
        this.status = status;
    }

    @Override
    public String[] getMessages() {
        return messages.toArray(new String[0]);
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void startTimer() {
        startTime = System.nanoTime();
    }

    public void stopTimer() {
        // Nanoseconds are converted to whole milliseconds and truncated: 2,999,999 ns gives 2 ms.
        timeTaken = (System.nanoTime() - startTime) / 1_000_000;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public void writeTo(PrintWriter writer) {
        // Prints the step, status and time, then one dash line per message, then the stack trace
        // if an error was set; the final flush pushes out any buffered output.
        writer.println("Step: " + testStep.getName());
        writer.println("Status: " + status);
        writer.println("Time taken: " + timeTaken + " ms");
        for (String message : messages) {
            writer.println("- " + message);
        }
        if (error != null) {
            error.printStackTrace(writer);
        }
        writer.flush();
    }
}
