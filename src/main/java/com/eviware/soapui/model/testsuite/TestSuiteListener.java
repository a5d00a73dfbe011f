/*
 * Each callback is an empty default, so an implementation overrides only the changes it tracks.
 * Step events also carry the step's index.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.security.SecurityTest;

/**
 * Changes to the test cases of a suite and to their steps and security tests.
 */
public interface TestSuiteListener {

    default void testCaseAdded(TestCase testCase) {
    }

    default void testCaseRemoved(TestCase testCase) {
    }

    default void testStepAdded(TestStep testStep, int index) {
    }

    default void testStepRemoved(TestStep testStep, int index) {
    }

    default void securityTestAdded(SecurityTest securityTest) {
    }

    default void securityTestRemoved(SecurityTest securityTest) {
    }
}
