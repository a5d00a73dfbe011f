package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.List;

/**
 * Runs the test cases of a suite in order, telling the suite's run listeners.
 */
public class WsdlTestSuiteRunner extends AbstractSequenceRunner<WsdlTestCase, WsdlTestCaseRunner>
        implements TestSuiteRunner {
    private final WsdlTestSuite testSuite;
    private final List<TestSuiteRunListener> listeners;
    private final StringToObjectMap properties;

    public WsdlTestSuiteRunner(WsdlTestSuite testSuite, StringToObjectMap properties) {
        super(testSuite, "Test case");
        this.testSuite = testSuite;
        this.properties = properties;
        listeners = testSuite.getTestSuiteRunListeners();
    }

    @Override
    protected List<WsdlTestCase> getChildren() {
        return testSuite.getTestCaseList();
    }

    @Override
    protected void beforeRun() {
        listeners.forEach(listener -> listener.beforeRun(this, runContext));
    }

    @Override
    protected WsdlTestCaseRunner runChild(WsdlTestCase testCase) {
        listeners.forEach(listener -> listener.beforeTestCase(this, runContext, testCase));
        WsdlTestCaseRunner runner = running(new WsdlTestCaseRunner(testCase, properties));
        runner.start(false);
        return runner;
    }

    @Override
    protected void afterChild(WsdlTestCaseRunner testCaseRunner) {
        listeners.forEach(listener -> listener.afterTestCase(this, runContext, testCaseRunner));
    }

    @Override
    protected void afterRun() {
        listeners.forEach(listener -> listener.afterRun(this, runContext));
    }

    @Override
    public WsdlTestSuite getTestSuite() {
        return testSuite;
    }
}
