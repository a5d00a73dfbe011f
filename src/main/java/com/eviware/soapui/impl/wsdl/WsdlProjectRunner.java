package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.List;

/**
 * Runs the test suites of a project in order, telling the project's run listeners.
 */
public class WsdlProjectRunner extends AbstractSequenceRunner<WsdlTestSuite, WsdlTestSuiteRunner>
        implements ProjectRunner {
    private final WsdlProject project;
    private final List<ProjectRunListener> listeners;
    private final StringToObjectMap properties;

    public WsdlProjectRunner(WsdlProject project, StringToObjectMap properties) {
        super(project, "Test suite");
        this.project = project;
        this.properties = properties;
        listeners = project.getProjectRunListeners();
    }

    @Override
    protected List<WsdlTestSuite> getChildren() {
        return project.getTestSuiteList();
    }

    @Override
    protected void beforeRun() {
        listeners.forEach(listener -> listener.beforeRun(this, runContext));
    }

    @Override
    protected WsdlTestSuiteRunner runChild(WsdlTestSuite testSuite) {
        listeners.forEach(listener -> listener.beforeTestSuite(this, runContext, testSuite));
        WsdlTestSuiteRunner runner = running(new WsdlTestSuiteRunner(testSuite, properties));
        runner.run();
        return runner;
    }

    @Override
    protected void afterChild(WsdlTestSuiteRunner testSuiteRunner) {
        listeners.forEach(listener -> listener.afterTestSuite(this, runContext, testSuiteRunner));
    }

    @Override
    protected void afterRun() {
        listeners.forEach(listener -> listener.afterRun(this, runContext));
    }

    @Override
    public WsdlProject getProject() {
        return project;
    }
}
