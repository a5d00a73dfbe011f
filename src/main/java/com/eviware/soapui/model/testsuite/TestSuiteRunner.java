/*
 * A test runner for one test suite, which getTestSuite gives.
 */
package com.eviware.soapui.model.testsuite;

public interface TestSuiteRunner extends TestRunner {

    TestSuite getTestSuite();
}
