/*
 * The run context handed to test suite run listeners, next to the suite runner.
 */
package com.eviware.soapui.model.testsuite;

public interface TestSuiteRunContext extends TestRunContext {
}
