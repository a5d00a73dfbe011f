package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.model.testsuite.TestStepResult;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class WsdlTestStepResult implements TestStepResult {
    private final WsdlTestStep testStep;
    private final List<String> messages = new ArrayList<>();
    private TestStepStatus status = TestStepStatus.UNKNOWN;
    private Throwable error;
    private long startTime;
    private long timeTaken;

    public WsdlTestStepResult(WsdlTestStep testStep) {
        this.testStep = testStep;
    }

    @Override
    public WsdlTestStep getTestStep() {
        return testStep;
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
        timeTaken = (System.nanoTime() - startTime) / 1_000_000;
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    public void writeTo(PrintWriter writer) {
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
