/*
 * A test runner for one test case, which getTestCase gives.
 */
package com.eviware.soapui.model.testsuite;

public interface TestCaseRunner extends TestRunner {

    TestCase getTestCase();
}
