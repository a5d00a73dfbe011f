/*
 * All four callbacks are empty defaults, so a listener overrides only the ones it needs.
 */
package com.eviware.soapui.model.testsuite;

/**
 * Follows the runs of a test suite: before and after the run and each of its test cases.
 */
public interface TestSuiteRunListener {

    default void beforeRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
    }

    default void beforeTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext, TestCase testCase) {
    }

    /**
     * Receives the finished case's runner, so the case, its status and any reason are read from
     * that runner.
     */
    default void afterTestCase(TestSuiteRunner testRunner, TestSuiteRunContext runContext,
            TestCaseRunner testCaseRunner) {
    }

    default void afterRun(TestSuiteRunner testRunner, TestSuiteRunContext runContext) {
    }
}
