/*
 * Tests the project model's persistence and change events. Projects are built through a
 * WorkspaceImpl, written with saveIn into a per-test temporary directory, and reopened through a
 * new workspace, then compared by their saved XML and by their model tree. addGroovyStep builds a
 * groovy step config with the registry factory, adds it to a test case and sets its script, and
 * several tests reuse it. Other tests cover opening the same file twice, refusing XML that is not
 * a project, keeping a step of unknown type, passing run properties to test cases, and the order
 * of listener events.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.workspace.WorkspaceListener;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.types.StringToObjectMap;

import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WsdlProjectTest {
    /**
     * JUnit injects a fresh directory for each test, so tests can reuse file names such as p.xml
     * without clashing.
     */
    @TempDir
    Path dir;

    /**
     * The factory only builds a config; addTestStep turns it into a live step. The cast relies on
     * the groovy factory producing a WsdlGroovyScriptTestStep.
     */
    private static WsdlTestStep addGroovyStep(WsdlTestCase testCase, String name, String script) {
        TestStepConfig config = WsdlTestStepRegistry.getInstance().getFactory("groovy").createNewTestStep(testCase, name);
        WsdlGroovyScriptTestStep step = (WsdlGroovyScriptTestStep) testCase.addTestStep(config);
        step.setScript(script);
        return step;
    }

    @Test
    void savedProjectOpensAgainTheSame() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl();
        WsdlProject project = workspace.createProject("Shop");
        project.setDescription("Shop tests");
        WsdlTestSuite orders = project.addNewTestSuite("Orders");
        project.addNewTestSuite("Payments");
        WsdlTestCase placeOrder = orders.addNewTestCase("Place order");
        // The flag is changed on the config directly. The reopened test case must read it back as
        // false through isFailOnError.
        placeOrder.getConfig().setFailOnError(false);
        addGroovyStep(placeOrder, "Check total", "assert 2 + 2 == 4");
        placeOrder.addNewSecurityTest("Injection");
        File file = dir.resolve("shop-project.xml").toFile();
        project.saveIn(file);

        // A new workspace is used because reopening in the same workspace returns the already open
        // project, as the next test shows, and would skip the load.
        WsdlProject opened = new WorkspaceImpl().openProject(file);
        File again = dir.resolve("again.xml").toFile();
        // Saving the reopened project must produce exactly the same text as the first save, so a
        // load-save round trip neither loses nor reorders anything.
        opened.saveIn(again);
        assertEquals(Files.readString(file.toPath()), Files.readString(again.toPath()));
        assertEquals(List.of("Orders", "Payments"), opened.getTestSuiteList().stream().map(TestSuite::getName).toList());
        WsdlTestCase testCase = opened.getTestSuiteList().get(0).getTestCaseList().get(0);
        // The test case id must survive the round trip rather than be regenerated.
        assertEquals(placeOrder.getId(), testCase.getId());
        assertFalse(testCase.isFailOnError());
        assertEquals("Shop tests", opened.getDescription());
        assertEquals("assert 2 + 2 == 4", ((WsdlGroovyScriptTestStep) testCase.getTestStepList().get(0)).getScript());
        assertEquals("Injection", testCase.getSecurityTestList().get(0).getName());
        // assertSame checks that the reopened security test points back to this very reopened test
        // case object, not to a copy.
        assertSame(testCase, testCase.getSecurityTestList().get(0).getTestCase());
        assertTrue(Files.readString(file.toPath()).contains("<con:project"));
    }

    @Test
    void openingTheSameFileTwiceGivesTheOpenProjectAndOtherXmlIsRefused() throws Exception {
        WorkspaceImpl workspace = new WorkspaceImpl();
        List<String> events = new ArrayList<>();
        // Collects workspace events in arrival order so the test can prove that the second open
        // added nothing.
        workspace.addWorkspaceListener(new WorkspaceListener() {
            @Override
            public void projectAdded(com.eviware.soapui.model.project.Project project) {
                events.add("added " + project.getName());
            }

            @Override
            public void projectRemoved(com.eviware.soapui.model.project.Project project) {
                events.add("removed " + project.getName());
            }
        });
        File file = dir.resolve("p.xml").toFile();
        workspace.createProject("P").saveIn(file);
        // A separate workspace can open the file even while the first one holds it, so the
        // duplicate check applies within one workspace.
        WsdlProject opened = new WorkspaceImpl().openProject(file);
        // "x/../p.xml" is spelled differently but names the same file, so the workspace must hand
        // back its open project instead of loading a second copy.
        assertSame(workspace.getProjectList().get(0), workspace.openProject(dir.resolve("x/../p.xml").toFile()));
        workspace.closeProject(workspace.getProjectList().get(0));
        // Exactly one added and one removed event, so the duplicate open at the previous assertion
        // fired no event.
        assertEquals(List.of("added P", "removed P"), events);
        assertEquals("P", opened.getName());

        Path other = Files.writeString(dir.resolve("other.xml"), "<settings/>");
        // Well-formed XML that is not a project must fail with XmlException and add nothing. The
        // list was already emptied by closeProject above.
        assertThrows(XmlException.class, () -> workspace.openProject(other.toFile()));
        assertTrue(workspace.getProjectList().isEmpty());
    }

    @Test
    void stepOfUnknownTypeIsKeptAndFailsWhenRun() throws Exception {
        WsdlProject project = new WorkspaceImpl().createProject("P");
        WsdlTestCase testCase = project.addNewTestSuite("S").addNewTestCase("C");
        // A raw config whose type the step registry does not know, added without going through a
        // factory.
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType("later-type");
        config.setName("Later");
        testCase.addTestStep(config);
        File file = dir.resolve("p.xml").toFile();
        project.saveIn(file);

        WsdlTestCase reopened = new WorkspaceImpl().openProject(file).getTestSuiteList().get(0).getTestCaseList().get(0);
        // After the reopen, the unknown type string must still be stored in the step's config.
        assertEquals("later-type", reopened.getTestStepList().get(0).getConfig().getType());
        List<TestStepResult> results = new ArrayList<>();
        reopened.addTestRunListener(new TestRunListener() {
            @Override
            public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
                results.add(result);
            }
        });
        // The results list is read as soon as run returns, so the failing step's result must have
        // been delivered by then.
        reopened.run(new StringToObjectMap(), false);
        assertEquals(TestStepStatus.FAILED, results.get(0).getStatus());
        assertEquals("Unknown test step type [later-type]", results.get(0).getMessages()[0]);
    }

    @Test
    void projectRunGivesItsPropertiesToEachTestCase() {
        // The script passes only if the "expected" property reached the test case's run context
        // with the value 'yes'.
        String script = "assert context.getProperty('expected') == 'yes'";
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("expected", "yes");
        // TestModels.project gets the same script twice. FINISHED therefore shows that every test
        // case saw the property passed to the project run.
        assertEquals(Status.FINISHED, TestModels.project(script, script).run(properties, false).getStatus());
    }

    @Test
    void changesReachListenersAndKeepTheDocumentInStep() throws Exception {
        WsdlProject project = new WorkspaceImpl().createProject("P");
        List<String> events = new ArrayList<>();
        // The suite listener is added inside testSuiteAdded, so the case, step and security events
        // of each new suite are recorded, suite T included.
        project.addProjectListener(new ProjectListener() {
            @Override
            public void testSuiteAdded(TestSuite testSuite) {
                events.add("suite+ " + testSuite.getName());
                testSuite.addTestSuiteListener(new TestSuiteListener() {
                    @Override
                    public void testCaseAdded(TestCase testCase) {
                        events.add("case+ " + testCase.getName());
                    }

                    @Override
                    public void testStepAdded(TestStep testStep, int index) {
                        events.add("step+ " + testStep.getName() + " at " + index);
                    }

                    @Override
                    public void testStepRemoved(TestStep testStep, int index) {
                        events.add("step- " + testStep.getName() + " at " + index);
                    }

                    @Override
                    public void securityTestAdded(SecurityTest securityTest) {
                        events.add("security+ " + securityTest.getName());
                    }

                    @Override
                    public void securityTestRemoved(SecurityTest securityTest) {
                        events.add("security- " + securityTest.getName());
                    }
                });
            }

            @Override
            public void testSuiteRemoved(TestSuite testSuite) {
                events.add("suite- " + testSuite.getName());
            }
        });
        WsdlTestSuite suite = project.addNewTestSuite("S");
        WsdlTestCase testCase = suite.addNewTestCase("C");
        addGroovyStep(testCase, "A", "");
        WsdlTestStep b = addGroovyStep(testCase, "B", "");
        TestStepConfig first = WsdlTestStepRegistry.getInstance().getFactory("groovy").createNewTestStep(testCase, "First");
        // Inserting First at 0 moves A to index 1 and B to index 2, which is why B is removed "at
        // 2".
        testCase.insertTestStep(first, 0);
        testCase.removeTestStep(b);
        SecurityTest securityTest = testCase.addNewSecurityTest("X");
        testCase.removeSecurityTest(securityTest);
        project.addNewTestSuite("T");
        project.removeTestSuite(project.getTestSuiteList().get(1));

        // Events must arrive in exactly the order the calls were made, each with the index the
        // step had at that moment.
        assertEquals(List.of("suite+ S", "case+ C", "step+ A at 0", "step+ B at 1", "step+ First at 0", "step- B at 2",
                "security+ X", "security- X", "suite+ T", "suite- T"), events);
        File file = dir.resolve("p.xml").toFile();
        project.saveIn(file);
        WsdlProject reopened = new WorkspaceImpl().openProject(file);
        // After the round trip suite T is gone, the steps read First then A with B removed, and no
        // security test remains.
        assertEquals(1, reopened.getTestSuiteList().size());
        WsdlTestCase reopenedCase = reopened.getTestSuiteList().get(0).getTestCaseList().get(0);
        assertEquals(List.of("First", "A"), reopenedCase.getTestStepList().stream().map(TestStep::getName).toList());
        assertTrue(reopenedCase.getSecurityTestList().isEmpty());
    }
}
