/*
 * Tests a JMS step that wraps an inner REST request, sends its body to one destination and takes
 * the reply from another as the inner request's response. Before each test, startHosts starts a
 * JMS broker on a free port and a REST host, imports the books OpenAPI definition into a new
 * project and adds an empty test case. addStep answers the add-step dialogs on the event thread
 * and then sets the endpoint and the templated body. run then executes the case with who=world.
 * The JNDI provider URL is JVM-wide state, so it is set for each test and cleared afterwards.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.hosts.StepHosts;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddJMSTestStepAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.ChaiAssertion;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;

import groovy.lang.Closure;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Destination;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.jms.Topic;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.naming.Context;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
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

@ExtendWith(TempHome.class)
@Timeout(90)
class JMSTestStepTest {
    private int port;
    private AutoCloseable broker;
    private RestTestHost rest;
    private WsdlTestCase testCase;

    @BeforeEach
    void startHosts() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the broker
        // can bind that number itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        broker = StepHosts.startJms(port);
        // The step looks up its destinations through JNDI, and this property points that lookup at
        // the broker started for this test.
        System.setProperty(Context.PROVIDER_URL, "tcp://localhost:" + port);
        // Port 0 lets the REST host choose its own port.
        rest = new RestTestHost(0);
        WsdlProject project = new WsdlProject(new WorkspaceImpl(), "Messages");
        // The imported service supplies the requests that the add-step dialog offers, including
        // the echo request chosen below.
        ImportApiAction.importApi(project, rest.getDefinitionUrl("books-openapi.yaml"), null);
        testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
    }

    @AfterEach
    void stopHosts() throws Exception {
        // Clearing the property keeps a later test from reaching a broker that is already closed.
        System.clearProperty(Context.PROVIDER_URL);
        rest.close();
        broker.close();
    }

    private JMSTestStep addStep(String endpoint) throws Exception {
        // The handlers run for the dialogs in the order they appear: the first gets the text Send
        // and is confirmed with OK, and the second picks a request and is confirmed.
        CompletableFuture<Void> answers = answer(type("Send", "OK"), d -> {
            JComboBox<?> requests = find(d, JComboBox.class);
            // Every item whose text contains echo gets selected in turn, so the last match stays
            // selected; with no match the combo keeps its default item.
            for (int i = 0; i < requests.getItemCount(); i++) {
                if (requests.getItemAt(i).toString().contains("echo")) {
                    requests.setSelectedIndex(i);
                }
            }
            click("OK").accept(d);
        });
        // The action opens Swing dialogs, so it runs on the event dispatch thread; answers.get()
        // then waits until both dialogs have been handled, so the step exists afterwards.
        onEdt(() -> {
            new AddJMSTestStepAction().perform(testCase, null);
            return null;
        });
        answers.get();
        // The step just added is the last one in the case.
        JMSTestStep step = (JMSTestStep) testCase.getTestStepList().get(testCase.getTestStepList().size() - 1);
        RestTestRequest request = ((RestTestRequestStep) step.getRequestStep()).getTestRequest();
        request.setEndpoint(endpoint);
        // The ${who} expansion is resolved at run time from the run properties, so the echo
        // service receives hello world.
        request.setRequestContent("hello ${who}");
        return step;
    }

    private TestStepResult run() {
        // The list is taken before the run so it can gather the results the run produces.
        List<TestStepResult> results = TestModels.stepResults(testCase);
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("who", "world");
        // With false the call returns after the case has finished, so results.get(0) is already
        // filled.
        testCase.run(properties, false);
        return results.get(0);
    }

    @Test
    void theReplyIsTheResponseOfTheInnerRequestAndItsAssertions(@TempDir Path folder) throws Exception {
        // The part before :: is where the request goes and the part after it is where the reply is
        // read, as the timeout message in the next test shows.
        JMSTestStep step = addStep("jms://dynamicQueues/requests::dynamicQueues/replies");
        RestTestRequestStep inner = (RestTestRequestStep) step.getRequestStep();
        ((ChaiAssertion) inner.addAssertion("ChaiAssertion")).setScriptText(
                "chai.expect(JSON.parse(String(messageExchange.responseContent)).received).to.equal('hello world');");
        TestStepResult result = run();
        assertEquals(TestStepStatus.OK, result.getStatus(), String.join("\n", result.getMessages()));
        assertEquals(step, result.getTestStep());
        assertEquals("{\"received\": \"hello world\"}", inner.getTestRequest().getResponse().getContentAsString());

        // Saving and loading into a new project checks that the endpoint and the inner assertion
        // are written to the project file.
        File file = folder.resolve("messages.xml").toFile();
        testCase.getProject().saveIn(file);
        WsdlTestCase reloaded = new WsdlProject(new WorkspaceImpl(), file).getTestSuiteList().get(0).getTestCaseList().get(0);
        RestTestRequestStep reloadedInner = (RestTestRequestStep) ((JMSTestStep) reloaded.getTestStepList().get(0)).getRequestStep();
        assertEquals("jms://dynamicQueues/requests::dynamicQueues/replies", reloadedInner.getTestRequest().getEndpoint());
        assertEquals(1, reloadedInner.getAssertionList().size());
    }

    @Test
    void noReplyInTimeFailsAndClosuresReplaceJndi() throws Exception {
        // Nothing consumes the nobody queue, so no reply can come, and the step gives up after 300
        // ms.
        JMSTestStep step = addStep("jms://nobody::replies?timeout=300");
        // The closure replaces the JNDI lookup: each name becomes a queue created directly on the
        // session, so bare names without the dynamicQueues prefix still resolve.
        step.setDestinationProducer(new Closure<Destination>(null) {
            public Destination doCall(Session session, String name) throws Exception {
                return session.createQueue(name);
            }
        });
        TestStepResult result = run();
        assertEquals(TestStepStatus.FAILED, result.getStatus());
        // The message names the reply destination and the configured timeout.
        assertEquals("No reply on [replies] within 300 ms", result.getMessages()[0]);
    }

    @Test
    void aDurableTopicSubscriptionOutlivesTheStep() throws Exception {
        // The subscription parameter makes the reply topic consumer durable under the client ID
        // tester.
        addStep("jms://dynamicQueues/requests::dynamicTopics/replies?subscription=tester");
        assertEquals(TestStepStatus.OK, run().getStatus());

        // A message is published after the step has ended, while no subscriber is connected.
        Context jndi = StepHosts.jndi(port);
        ConnectionFactory factory = (ConnectionFactory) jndi.lookup("ConnectionFactory");
        Topic replies = (Topic) jndi.lookup("dynamicTopics/replies");
        try (Connection connection = factory.createConnection()) {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(replies).send(session.createTextMessage("sent while away"));
        }
        // Reconnecting with the same client ID and a subscription name made of the subscription
        // plus the topic name gets the message sent while away, so the step left its durable
        // subscription registered.
        try (Connection connection = factory.createConnection()) {
            connection.setClientID("tester");
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The receive call waits up to 5000 ms for the kept message.
            TextMessage kept = (TextMessage) session.createDurableSubscriber(replies, "testerdynamicTopics/replies")
                    .receive(5000);
            assertEquals("sent while away", kept.getText());
        }
    }
}
