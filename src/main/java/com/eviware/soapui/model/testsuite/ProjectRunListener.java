/*
 * Every callback is an empty default, so a listener overrides only the ones it needs.
 */
package com.eviware.soapui.model.testsuite;

/**
 * Follows the runs of a project: before and after the run and each of its test suites.
 */
public interface ProjectRunListener {

    default void beforeRun(ProjectRunner projectRunner, ProjectRunContext runContext) {
    }

    default void beforeTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext, TestSuite testSuite) {
    }

    /**
     * Receives the finished suite's runner rather than the suite, so the suite and its status are
     * read from that runner.
     */
    default void afterTestSuite(ProjectRunner projectRunner, ProjectRunContext runContext,
            TestSuiteRunner testRunner) {
    }

    default void afterRun(ProjectRunner projectRunner, ProjectRunContext runContext) {
    }
}
