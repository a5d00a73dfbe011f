/*
 * Every callback has an empty default, so a listener overrides only the start, result or stop
 * events it needs.
 */
package com.eviware.soapui.model.mock;

/**
 * Hears a virtual service start, answer requests and stop.
 */
public interface MockRunListener {

    default void onMockRunnerStart(MockRunner runner) {
    }

    default void onMockResult(MockResult result) {
    }

    default void onMockRunnerStop(MockRunner runner) {
    }
}
