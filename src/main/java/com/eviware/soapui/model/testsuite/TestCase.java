/*
 * A test case belongs to one test suite and lists its test steps and its security tests. Listeners
 * added here receive the TestRunListener callbacks for its runs.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.security.SecurityTest;

import java.util.List;

public interface TestCase extends ModelItem {

    TestSuite getTestSuite();

    List<? extends TestStep> getTestStepList();

    List<SecurityTest> getSecurityTestList();

    void addTestRunListener(TestRunListener listener);

    void removeTestRunListener(TestRunListener listener);

    /**
     * The test case's own settings; one it does not set is the application's.
     */
    Settings getSettings();
}
