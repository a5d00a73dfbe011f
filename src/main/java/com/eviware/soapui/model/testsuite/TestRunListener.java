/*
 * Every callback defaults to doing nothing, so a listener overrides only the events it follows.
 */
package com.eviware.soapui.model.testsuite;

/**
 * Follows the runs of a test case. The runner calls the three-argument beforeStep, which by
 * default hands over to the two-argument form.
 */
public interface TestRunListener {

    default void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
    }

    default void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext) {
    }

    /**
     * If this three-argument form is overridden, the two-argument form is no longer called unless
     * the override calls it.
     */
    default void beforeStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStep testStep) {
        beforeStep(testRunner, runContext);
    }

    /**
     * Receives the step's result, from which its status, messages and time taken are read.
     */
    default void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
    }

    default void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
    }
}
