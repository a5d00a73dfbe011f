/*
 * Tests webhook steps, which pass when WebhookServer has received an HTTP call to their path and
 * fail once the configured timeout passes. Before each test the server is set to a free port and a
 * timeout of 1, and the static list of received requests is emptied. Calls can arrive before the
 * run: they are queued in that list, and a passing step removes the one it matched. The tests
 * cover a call made before the run, no call at all, and a cancelled wait.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.impl.wsdl.support.WebhookServer;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner.Status;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.settings.WebhookSettings;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TempHome.class)
class WebhookTestStepTest {

    @BeforeEach
    void webhookSettings() {
        // Port 0 lets the server choose a free port, which start returns.
        ApplicationEnvironment.getSettings().setString(WebhookSettings.WEBHOOK_PORT, "0");
        ApplicationEnvironment.getSettings().setString(WebhookSettings.WEBHOOK_TIMEOUT, "1");
        // The request list is static, so entries left by another test could satisfy a step here.
        WebhookServer.requests.clear();
    }

    @Test
    void eachStepPassesOnACallToItsPath() throws Exception {
        WsdlTestCase testCase = TestModels.testCase();
        // This step keeps its default path and consumes the call to / below.
        TestModels.addStep(testCase, "WebHookTestStep");
        ((WebhookTestStep) TestModels.addStep(testCase, "WebHookTestStep")).setPath("/orders?id=7");
        int port = WebhookServer.start();
        HttpClient client = HttpClient.newHttpClient();
        // The first path differs in case from /orders?id=7, so the finished run shows that the
        // path match ignores case.
        for (String path : List.of("/Orders?id=7", "/")) {
            HttpResponse<Void> response = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                    .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.discarding());
            // The server answers 200 at once, before any step is waiting, so each call is only
            // queued.
            assertEquals(200, response.statusCode());
        }

        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), false);

        assertEquals(Status.FINISHED, runner.getStatus(), runner.getReason());
        // An empty list means each step removed the request it matched.
        assertEquals(List.of(), WebhookServer.requests);
    }

    @Test
    void withoutACallTheStepFailsAfterTheTimeout() {
        WsdlTestCase testCase = TestModels.testCase();
        ((WebhookTestStep) TestModels.addStep(testCase, "WebHookTestStep")).setPath("/never");
        List<TestStepResult> results = TestModels.stepResults(testCase);

        // With the timeout of 1 from the setup, the run ends quickly with the step failed.
        testCase.run(new StringToObjectMap(), false);

        assertEquals(TestStepStatus.FAILED, results.get(0).getStatus());
        // The message holds the timeout setting followed by the path the step waited on.
        assertEquals("Timeout occurred (1) /never", results.get(0).getMessages()[0]);
    }

    @Test
    void cancelEndsTheWaitAsCanceled() throws Exception {
        // A 30 timeout keeps the step waiting when the cancel arrives, so the status comes from
        // the cancel and not from the timeout.
        ApplicationEnvironment.getSettings().setString(WebhookSettings.WEBHOOK_TIMEOUT, "30");
        WsdlTestCase testCase = TestModels.testCase();
        TestModels.addStep(testCase, "WebHookTestStep");
        List<TestStepResult> results = TestModels.stepResults(testCase);

        // With true the case runs in the background and the runner returns at once, so it can be
        // cancelled from this thread.
        WsdlTestCaseRunner runner = testCase.run(new StringToObjectMap(), true);
        // The pause gives the step time to start waiting before the cancel.
        Thread.sleep(300);
        runner.cancel("stopped");
        // The loop polls for up to 100 × 20 ms = 2 s until the cancelled step has reported its
        // result.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
        }

        assertEquals(TestStepStatus.CANCELED, results.get(0).getStatus());
        assertFalse(runner.isRunning());
    }
}
