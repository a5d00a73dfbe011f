/*
 * A test case's step; run executes it in a run context and returns its result.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

public interface TestStep extends ModelItem {

    TestCase getTestCase();

    TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext);
}
