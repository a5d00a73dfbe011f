/*
 * A runner exposes its Status and can be canceled with a reason, which getReason then returns.
 */
package com.eviware.soapui.model.testsuite;

public interface TestRunner {

    enum Status {
        INITIALIZED, RUNNING, CANCELED, FINISHED, FAILED
    }

    Status getStatus();

    boolean isRunning();

    void cancel(String reason);

    /**
     * Why the run was canceled or failed; null otherwise.
     */
    String getReason();
}
