/*
 * Runs XML-RPC test steps against a local XML-RPC web server that serves integer calculator
 * methods. Each test writes a small project file whose Calculator interface points at the server's
 * port, then adds a suite and a case. The step gets a methodCall body whose second argument is the
 * ${b} property, and run executes the case with b set. The server is shut down in finally,
 * whatever the outcome.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.hosts.StepHosts;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddXmlRpcTestStepAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(TempHome.class)
@Timeout(60)
class XmlRpcTestStepTest {

    /**
     * The text block's %d is filled with the server port, so the interface endpoint always targets
     * the server started by the calling test; the file goes into the test's temporary folder and
     * is opened in a fresh workspace.
     */
    private static WsdlTestCase loadCalculatorProject(Path folder, int port) throws Exception {
        Path file = Files.writeString(folder.resolve("rpc.xml"), """
                <con:project xmlns:con="http://eviware.com/soapui/config" name="RPC">
                  <con:interface type="xmlrpc" name="Calculator">
                    <con:endpoints><con:endpoint>http://localhost:%d/</con:endpoint></con:endpoints>
                    <con:method name="calc.add" resultType="int"><con:parameter name="a" type="int"/><con:parameter name="b" type="int"/></con:method>
                    <con:method name="calc.divide" resultType="int"><con:parameter name="a" type="int"/><con:parameter name="b" type="int"/></con:method>
                  </con:interface>
                </con:project>""".formatted(port));
        return new WsdlProject(new WorkspaceImpl(), file.toFile()).addNewTestSuite("Suite").addNewTestCase("Case");
    }

    private static String call(String method, int a, int b) {
        // Only method and a are written into the call, and the second value is always the literal
        // ${b}, which the run expands from its properties. So call("calc.add", 2, 0) run with b=3
        // asks the server for 2 + 3.
        return "<methodCall><methodName>" + method + "</methodName><params><param><value><int>" + a
                + "</int></value></param><param><value><int>${b}</int></value></param></params></methodCall>";
    }

    private static TestStepResult run(WsdlTestCase testCase, int b) {
        // The result list is taken before the case runs, and afterwards its first entry, the
        // result of the only step, is returned.
        List<TestStepResult> results = TestModels.stepResults(testCase);
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("b", String.valueOf(b));
        testCase.run(properties, false);
        return results.get(0);
    }

    @Test
    void newStepCallsTheChosenMethodAndKeepsItsCall(@TempDir Path folder) throws Exception {
        WebServer server = StepHosts.startXmlRpc(0);
        try {
            WsdlTestCase testCase = loadCalculatorProject(folder, server.getPort());
            // The dialog handlers are registered before the action is performed. The first answers
            // with Add and OK, which gives the step name checked below. The second checks that
            // calc.divide is the second listed method, selects the first one and presses OK.
            // answers.get() waits for them.
            CompletableFuture<Void> answers = answer(type("Add", "OK"), d -> {
                JComboBox<?> methods = find(d, JComboBox.class);
                assertEquals("Calculator -> calc.divide", methods.getItemAt(1));
                methods.setSelectedIndex(0);
                click("OK").accept(d);
            });
            onEdt(() -> {
                new AddXmlRpcTestStepAction().perform(testCase, null);
                return null;
            });
            answers.get();
            XmlRpcTestStepRequest step = (XmlRpcTestStepRequest) testCase.getTestStepList().get(0);
            assertEquals("Add", step.getName());
            step.getTestRequest().setRequestContent(call("calc.add", 2, 0));
            // With b=3 the call computes 2 + 3, so the response must hold <i4>5</i4>.
            assertEquals(TestStepStatus.OK, run(testCase, 3).getStatus());
            assertTrue(step.getTestRequest().getResponse().getContentAsString().contains("<i4>5</i4>"),
                    step.getTestRequest().getResponse().getContentAsString());

            // Building a new step from the same config shows that the chosen method and the
            // request body are stored in the config, not only in the live step.
            XmlRpcTestStepRequest reloaded = new XmlRpcTestStepRequest(testCase, step.getConfig(), false);
            assertEquals("calc.add", reloaded.getTestRequest().getOperation().getName());
            assertEquals(call("calc.add", 2, 0), reloaded.getTestRequest().getRequestContent());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void aFaultFailsTheStep(@TempDir Path folder) throws Exception {
        WebServer server = StepHosts.startXmlRpc(0);
        try {
            WsdlTestCase testCase = loadCalculatorProject(folder, server.getPort());
            // Here the step config is built directly from the calc.divide method, so no dialog is
            // involved.
            XmlRpcTestStepRequest step = (XmlRpcTestStepRequest) testCase.addTestStep(XmlRpcTestStepFactory.createConfig(
                    (XmlRpcMethod) testCase.getProject().getInterfaceByName("Calculator").getOperationByName("calc.divide"), "Divide"));
            step.getTestRequest().setRequestContent(call("calc.divide", 6, 0));
            // 6 / 3 succeeds first, so the failure that follows can only come from the zero
            // divisor.
            assertEquals(TestStepStatus.OK, run(testCase, 3).getStatus());
            TestStepResult result = run(testCase, 0);
            assertEquals(TestStepStatus.FAILED, result.getStatus());
            // The second message of the failed result carries the server's fault text and code,
            // here a division by zero reported with code 0.
            assertTrue(result.getMessages()[1].matches("Fault: .*/ by zero \\(code 0\\)"), result.getMessages()[1]);
        } finally {
            server.shutdown();
        }
    }
}
