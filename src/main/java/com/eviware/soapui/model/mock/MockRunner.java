/*
 * A running virtual service reports its service and whether it is running, and can be stopped.
 */
package com.eviware.soapui.model.mock;

/**
 * A started virtual service.
 */
public interface MockRunner {

    MockService getMockService();

    boolean isRunning();

    void stop();
}
