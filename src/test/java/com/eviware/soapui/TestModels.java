/*
 * Static builders for in-memory model objects used by tests. Every builder that takes no project
 * starts from a new workspace and project, so two calls never share a model. project and addStep
 * create steps through the registry's factory for the given type. stepResults attaches a listener
 * that collects step results while a test case runs.
 */
package com.eviware.soapui;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Projects, test cases and steps built for tests.
 */
public final class TestModels {

    private TestModels() {
    }

    /**
     * A project with the suite "Orders" holding one test case per script, "Case 1", "Case 2", ...,
     * each of one Groovy step.
     */
    public static WsdlProject project(String... scripts) {
        // Names come from the loop index plus one, so scripts "a" and "b" give "Case 1" running
        // "a" and "Case 2" running "b". With no scripts, the Orders suite has no test cases.
        WsdlTestSuite suite = new WorkspaceImpl().createProject("Shop").addNewTestSuite("Orders");
        for (int i = 0; i < scripts.length; i++) {
            // The cast requires that the factory for "groovy" builds a WsdlGroovyScriptTestStep.
            WsdlGroovyScriptTestStep step = (WsdlGroovyScriptTestStep) addStep(
                    suite.addNewTestCase("Case " + (i + 1)), "groovy");
            step.setScript(scripts[i]);
        }
        return suite.getProject();
    }

    public static WsdlTestCase testCase() {
        return new WorkspaceImpl().createProject("P").addNewTestSuite("S").addNewTestCase("C");
    }

    /**
     * The request "Request 1" of a new REST API "Books": resource "All books" (/books), method "List" (GET).
     */
    public static RestRequest restRequest(WsdlProject project) {
        // The lambda receives the config of the new interface and wraps it in a RestServiceEx
        // named "Books" that belongs to project.
        RestServiceEx service = project.addNewInterface(config -> new RestServiceEx(project, AbstractRestService.createConfig(config, "Books")));
        return service.addNewResource("All books", "/books").addNewMethod("List", "GET").addNewRequest("Request 1");
    }

    /**
     * Adds a new step of the type as its factory makes it.
     */
    public static WsdlTestStep addStep(WsdlTestCase testCase, String type) {
        // The factory only builds the step's config; addTestStep turns that config into the step
        // and attaches it to testCase.
        TestStepConfig config = WsdlTestStepRegistry.getInstance().getFactory(type).createNewTestStep(testCase, type);
        return testCase.addTestStep(config);
    }

    /**
     * The results of the test case's steps, filled in as its runs go.
     */
    public static List<TestStepResult> stepResults(WsdlTestCase testCase) {
        // A copy-on-write list lets the test read results while a run on another thread is still
        // adding to them. Results from every run are appended and never cleared.
        List<TestStepResult> results = new CopyOnWriteArrayList<>();
        testCase.addTestRunListener(new TestRunListener() {
            @Override
            public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
                results.add(result);
            }
        });
        return results;
    }
}
