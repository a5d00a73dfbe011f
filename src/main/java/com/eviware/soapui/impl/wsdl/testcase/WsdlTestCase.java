/*
 * Keeps the in-memory test steps and security tests of a test case in line with its config. The
 * step list and the config's step elements share indexes, so every insert and remove acts on both
 * at the same position. Every change is announced to the test suite's listeners. Steps are built
 * from configs through the step registry, and each run goes through a new WsdlTestCaseRunner.
 */
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.config.SecurityTestConfig;
import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.settings.XmlBeansSettingsImpl;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WsdlTestCase extends AbstractWsdlModelItem<TestCaseConfig> implements TestCase {
    private final WsdlTestSuite testSuite;
    private final List<WsdlTestStep> testSteps = new ArrayList<>();
    private final List<SecurityTest> securityTests = new ArrayList<>();
    /**
     * A copy-on-write list, so listeners can be added or removed while it is being iterated. The
     * runner works from the copy getTestRunListeners returns when the run starts.
     */
    private final List<TestRunListener> testRunListeners = new CopyOnWriteArrayList<>();
    private final Settings settings;

    public WsdlTestCase(WsdlTestSuite testSuite, TestCaseConfig config) {
        super(config, testSuite, "/test_case.png");
        this.testSuite = testSuite;
        // A missing settings element is first added to the config, so the settings always have an
        // element behind them.
        settings = new XmlBeansSettingsImpl(config.isSetSettings() ? config.getSettings() : config.addNewSettings(),
                ApplicationEnvironment::getSettings);
        for (TestStepConfig testStepConfig : config.getTestStepList()) {
            testSteps.add(createTestStep(testStepConfig));
        }
        // afterLoad runs only once every step is in testSteps, so any afterLoad sees the complete
        // step list.
        testSteps.forEach(WsdlTestStep::afterLoad);
        for (SecurityTestConfig securityTestConfig : config.getSecurityTestList()) {
            securityTests.add(new SecurityTest(this, securityTestConfig));
        }
    }

    /**
     * A step of a type no factory is registered for stays in the project and fails when run.
     */
    private WsdlTestStep createTestStep(TestStepConfig config) {
        // A type with no registered factory still yields a step, so the config elements and the
        // step list keep the same length and order.
        WsdlTestStepFactory factory = WsdlTestStepRegistry.getInstance().getFactory(config.getType());
        if (factory != null) {
            return factory.buildTestStep(this, config, false);
        }
        return new WsdlTestStep(this, config, false, false) {
            @Override
            public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
                WsdlTestStepResult result = new WsdlTestStepResult(this);
                result.setStatus(TestStepResult.TestStepStatus.FAILED);
                result.addMessage("Unknown test step type [" + config.getType() + "]");
                return result;
            }
        };
    }

    @Override
    public WsdlTestSuite getTestSuite() {
        return testSuite;
    }

    public WsdlProject getProject() {
        return testSuite.getProject();
    }

    public List<WsdlTestStep> getTestStepList() {
        return Collections.unmodifiableList(testSteps);
    }

    public WsdlTestStep addTestStep(TestStepConfig stepConfig) {
        return insertTestStep(stepConfig, testSteps.size());
    }

    /**
     * Adds a copy of the given config as the step at the index.
     */
    public WsdlTestStep insertTestStep(TestStepConfig stepConfig, int index) {
        // The config element is inserted first and filled with a copy of stepConfig, so the step
        // is built from the new element, not the caller's config. The step then goes into the list
        // at the same index.
        TestStepConfig config = getConfig().insertNewTestStep(index);
        config.set(stepConfig);
        WsdlTestStep testStep = createTestStep(config);
        testSteps.add(index, testStep);
        // Listeners are told after the step is in the list, with the index it now has.
        testSuite.notifyTestSuiteListeners(listener -> listener.testStepAdded(testStep, index));
        return testStep;
    }

    public void removeTestStep(WsdlTestStep testStep) {
        int index = testSteps.indexOf(testStep);
        // A step not in this test case is ignored.
        if (index < 0) {
            return;
        }
        testSteps.remove(index);
        testStep.release();
        testSuite.notifyTestSuiteListeners(listener -> listener.testStepRemoved(testStep, index));
        // The config element goes last, at the index the step had, which keeps list and config
        // aligned.
        getConfig().removeTestStep(index);
    }

    @Override
    public List<SecurityTest> getSecurityTestList() {
        return Collections.unmodifiableList(securityTests);
    }

    public SecurityTest addNewSecurityTest(String name) {
        // New security tests are always appended, to the config and the list alike.
        SecurityTestConfig securityTestConfig = getConfig().addNewSecurityTest();
        securityTestConfig.setName(name);
        SecurityTest securityTest = new SecurityTest(this, securityTestConfig);
        securityTests.add(securityTest);
        testSuite.notifyTestSuiteListeners(listener -> listener.securityTestAdded(securityTest));
        return securityTest;
    }

    public void removeSecurityTest(SecurityTest securityTest) {
        int index = securityTests.indexOf(securityTest);
        if (index < 0) {
            return;
        }
        securityTests.remove(index);
        testSuite.notifyTestSuiteListeners(listener -> listener.securityTestRemoved(securityTest));
        // Removing by the same index in the config holds because security tests are only ever
        // appended to both.
        getConfig().removeSecurityTest(index);
    }

    /**
     * Whether a run stops at the first failed step; on by default.
     */
    public boolean isFailOnError() {
        return getConfig().getFailOnError();
    }

    @Override
    public void addTestRunListener(TestRunListener listener) {
        testRunListeners.add(listener);
    }

    @Override
    public void removeTestRunListener(TestRunListener listener) {
        testRunListeners.remove(listener);
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    public List<TestRunListener> getTestRunListeners() {
        return new ArrayList<>(testRunListeners);
    }

    public WsdlTestCaseRunner run(StringToObjectMap properties, boolean async) {
        WsdlTestCaseRunner runner = new WsdlTestCaseRunner(this, properties);
        // With async true the runner is returned while the steps run on a pool thread; otherwise
        // start returns only when the run is over.
        runner.start(async);
        return runner;
    }

    @Override
    public void beforeSave() {
        for (WsdlTestStep testStep : testSteps) {
            testStep.beforeSave();
        }
    }
}
