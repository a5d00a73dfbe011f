/*
 * Wraps a test suite element of the project document and keeps a WsdlTestCase per test case
 * element, in the element's order. Adding creates the config element before the wrapper; removing
 * drops the wrapper, tells the suite listeners and then deletes the config element at the same
 * index. Two listener lists are kept: one for changes to the suite's contents and one for runs,
 * handed out as a copy.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WsdlTestSuite extends AbstractWsdlModelItem<TestSuiteConfig> implements TestSuite {
    private final WsdlProject project;
    private final List<WsdlTestCase> testCases = new ArrayList<>();
    /**
     * Copy-on-write so listeners may unregister while an event is being delivered.
     */
    private final List<TestSuiteListener> testSuiteListeners = new CopyOnWriteArrayList<>();
    private final List<TestSuiteRunListener> testSuiteRunListeners = new CopyOnWriteArrayList<>();

    public WsdlTestSuite(WsdlProject project, TestSuiteConfig config) {
        super(config, project, "/test_suite.png");
        this.project = project;
        // One wrapper per test case element in document order, which removeTestCase relies on.
        for (TestCaseConfig testCaseConfig : config.getTestCaseList()) {
            testCases.add(new WsdlTestCase(this, testCaseConfig));
        }
    }

    public WsdlProject getProject() {
        return project;
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public List<WsdlTestCase> getTestCaseList() {
        return Collections.unmodifiableList(testCases);
    }

    public WsdlTestCase addNewTestCase(String name) {
        TestCaseConfig testCaseConfig = getConfig().addNewTestCase();
        testCaseConfig.setName(name);
        WsdlTestCase testCase = new WsdlTestCase(this, testCaseConfig);
        testCases.add(testCase);
        notifyTestSuiteListeners(listener -> listener.testCaseAdded(testCase));
        return testCase;
    }

    public void removeTestCase(WsdlTestCase testCase) {
        int index = testCases.indexOf(testCase);
        if (index < 0) {
            return;
        }
        testCases.remove(index);
        notifyTestSuiteListeners(listener -> listener.testCaseRemoved(testCase));
        // The list index is used for the config, so list and document must stay in the same order.
        getConfig().removeTestCase(index);
    }

    @Override
    public void addTestSuiteListener(TestSuiteListener listener) {
        testSuiteListeners.add(listener);
    }

    @Override
    public void removeTestSuiteListener(TestSuiteListener listener) {
        testSuiteListeners.remove(listener);
    }

    @Override
    public void addTestSuiteRunListener(TestSuiteRunListener listener) {
        testSuiteRunListeners.add(listener);
    }

    @Override
    public void removeTestSuiteRunListener(TestSuiteRunListener listener) {
        testSuiteRunListeners.remove(listener);
    }

    public List<TestSuiteRunListener> getTestSuiteRunListeners() {
        // A copy, so a run keeps the listeners present when it asked, whatever changes later.
        return new ArrayList<>(testSuiteRunListeners);
    }

    /**
     * Also carries the step and security test changes of this suite's test cases.
     */
    public void notifyTestSuiteListeners(Consumer<TestSuiteListener> event) {
        // The event runs against each listener in registration order.
        testSuiteListeners.forEach(event);
    }

    @Override
    public void beforeSave() {
        for (WsdlTestCase testCase : testCases) {
            // Each test case writes its state into the document before the project saves it.
            testCase.beforeSave();
        }
    }
}
