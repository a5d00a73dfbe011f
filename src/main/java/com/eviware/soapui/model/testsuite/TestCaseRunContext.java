/*
 * The context of one test case run, which knows its test case and the step in progress.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

public interface TestCaseRunContext extends TestRunContext {

    TestCase getTestCase();

    /**
     * The step running now, or the last one run; null before the first step.
     */
    TestStep getCurrentStep();

    /**
     * Unless overridden, the test case is the model item.
     */
    @Override
    default ModelItem getModelItem() {
        return getTestCase();
    }
}
