/*
 * Sends the echo request of the BooksApiFixture service from inside test cases and reads the
 * headers the host echoes back, checking which extra headers and HTTP settings a run applies.
 * TempHome gives the tests their own home folder, and every test is bounded by 60 seconds. The
 * first test starts its runs from TestCaseRunPanel and polls its status label. The second runs the
 * test case directly and synchronously.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.BooksApiFixture;
import com.eviware.soapui.TempHome;
import com.eviware.soapui.impl.wsdl.panels.support.ProgressBarAdapter;
import com.eviware.soapui.impl.wsdl.panels.testcase.TestCaseRunPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.settings.HttpSettings;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@ExtendWith(TempHome.class)
@Timeout(60)
class RequestFiltersTest extends BooksApiFixture {
    /**
     * One shared Jackson mapper for parsing every echoed body.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    private static RestTestRequestStep echoStep(WsdlTestCase testCase) {
        return (RestTestRequestStep) testCase.addTestStep(RestTestRequestStep.createConfig(
                service.getResourceByFullPath("/echo").getRestMethodByName("echo").getRequestList().get(0), "Echo"));
    }

    /**
     * The echoed body is JSON whose "headers" node maps each header name to an array of values.
     * Names come back with only the first letter of each part capitalised, so a sent "X-User" is
     * read as "X-user".
     */
    private static JsonNode echoed(RestTestRequestStep step) throws Exception {
        return mapper.readTree(step.getTestRequest().getResponse().getContentAsString()).get("headers");
    }

    /**
     * Waits until the label shows either final text. A run ending CANCELED is not watched for, so
     * the class timeout ends that wait.
     */
    private static void runFromPanel(TestCaseRunPanel panel) throws Exception {
        JLabel status = (JLabel) find(panel, ProgressBarAdapter.class).getComponent(0);
        onEdt(() -> button(panel, "Run")).doClick();
        while (!List.of("FINISHED", "FAILED").contains(onEdt(status::getText))) {
            Thread.sleep(20);
        }
    }

    @Test
    void systemHeadersGoWithTheSendOnlyWhenARunIndexesThem() throws Exception {
        WsdlTestCase testCase = service.getProject().addNewTestSuite("Suite").addNewTestCase("Headers");
        RestTestRequestStep echo = echoStep(testCase);
        StringToStringsMap userHeaders = new StringToStringsMap();
        userHeaders.put("X-Trace", "7");
        echo.getTestRequest().setRequestHeaders(userHeaders);
        TestCaseRunPanel panel = onEdt(() -> new TestCaseRunPanel(testCase));

        runFromPanel(panel);
        // Without SystemInfoConfigIndex in the run context, no user header is added.
        assertNull(echoed(echo).get("X-user"), "nothing makes SystemInfoConfigIndex");

        // Inserted at position 0 so it runs before the echo step and the property is already in
        // the context when the request is sent.
        WsdlGroovyScriptTestStep index = (WsdlGroovyScriptTestStep) testCase.insertTestStep(WsdlTestStepRegistry
                .getInstance().getFactory("groovy").createNewTestStep(testCase, "Index"), 0);
        // Keyed by the test case, the map holds a SystemInfoConfig naming the two headers that are
        // filled with the user name and the host name.
        index.setScript("context.setProperty('SystemInfoConfigIndex', [(context.testCase): "
                + "new com.eviware.soapui.model.testsuite.SystemInfoConfig('X-User', 'X-Host')])");
        runFromPanel(panel);
        JsonNode headers = echoed(echo);
        assertEquals(System.getProperty("user.name"), headers.get("X-user").get(0).asText());
        assertEquals(InetAddress.getLocalHost().getHostName(), headers.get("X-host").get(0).asText());
        assertEquals("7", headers.get("X-trace").get(0).asText());
        // The added headers go out with the send only; the request's stored headers still hold
        // just X-Trace.
        assertEquals(Map.of("X-Trace", List.of("7")), echo.getTestRequest().getRequestHeaders());
    }

    @Test
    void httpSettingsOfTheTestCaseApplyUnlessTheRequestSetsItsOwn() throws Exception {
        WsdlTestCase testCase = service.getProject().addNewTestSuite("Suite").addNewTestCase("Settings");
        RestTestRequestStep echo = echoStep(testCase);
        // The settings are set on the test case, not on the request, yet they must reach its
        // requests.
        testCase.getSettings().setBoolean(HttpSettings.CLOSE_CONNECTIONS, true);
        testCase.getSettings().setString(HttpSettings.REQUEST_COMPRESSION, "gzip");
        testCase.run(new StringToObjectMap(), false);
        JsonNode headers = echoed(echo);
        assertEquals("close", headers.get("Connection").get(0).asText());
        assertEquals("gzip", headers.get("Content-encoding").get(0).asText());

        // A case-level maximum of 20 cuts the echoed body to 20 characters. The request's own
        // maxSize of 10 then takes precedence, giving 10.
        testCase.getSettings().setString(HttpSettings.MAX_RESPONSE_SIZE, "20");
        testCase.run(new StringToObjectMap(), false);
        assertEquals(20, echo.getTestRequest().getResponse().getContentAsString().length());
        echo.getTestRequest().getConfig().setMaxSize(10);
        testCase.run(new StringToObjectMap(), false);
        assertEquals(10, echo.getTestRequest().getResponse().getContentAsString().length());
    }
}
