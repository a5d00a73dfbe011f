/*
 * A test suite lists its test cases and accepts two kinds of listener: one for changes to its
 * contents and one for its runs.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public interface TestSuite extends ModelItem {

    String getLabel();

    List<? extends TestCase> getTestCaseList();

    void addTestSuiteListener(TestSuiteListener listener);

    void removeTestSuiteListener(TestSuiteListener listener);

    void addTestSuiteRunListener(TestSuiteRunListener listener);

    void removeTestSuiteRunListener(TestSuiteRunListener listener);
}
