/*
 * Imports WSDL definitions from a local SOAP host that serves calculator operations. The tests
 * then check the imported interfaces, what the project file keeps, and what is sent and returned
 * when requests are submitted directly or run as test steps. importWsdl fetches one binding per
 * import, request rewrites the a and b values of an operation's first request, and answer pulls
 * the return value out of a response. The host is shared by the class and is closed and restarted
 * inside the first test.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.hosts.SoapTestHost;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.submit.RequestTransport;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.submit.filters.AbstractRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WsdlRequestSubmitTest {
    /**
     * Static and shared; importKeepsEachBindingWithItsSchemasInTheProjectFile closes it and
     * assigns a fresh host, so tests read it when they run rather than keep an earlier URL.
     */
    private static SoapTestHost host;

    @TempDir
    Path dir;

    @BeforeAll
    static void startHost() throws Exception {
        host = new SoapTestHost(0);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    private static WsdlInterface importWsdl(WsdlProject project, String path) throws Exception {
        ModelItem[] items = ImportApiAction.importApi(project, host.getWsdlUrl(path), null);
        // Each import here must yield exactly one interface.
        assertEquals(1, items.length);
        return (WsdlInterface) items[0];
    }

    private static WsdlRequest request(WsdlInterface iface, String operation, String a, String b) {
        WsdlRequest request = iface.getOperationByName(operation).getRequestList().get(0);
        // Only the first <a> and the first <b> are replaced. quoteReplacement is needed because
        // values such as ${first} contain a dollar sign, which replaceFirst would otherwise read
        // as a group reference.
        request.setRequestContent(request.getRequestContent().replaceFirst("<a>[^<]*</a>", Matcher.quoteReplacement("<a>" + a + "</a>"))
                .replaceFirst("<b>[^<]*</b>", Matcher.quoteReplacement("<b>" + b + "</b>")));
        return request;
    }

    private static String answer(String response) {
        // (?s) lets the dot cross line breaks, so the whole envelope matches and is replaced by
        // the return text; if there is no <return> element, the response comes back unchanged.
        return response.replaceAll("(?s).*<return>([^<]*)</return>.*", "$1");
    }

    @Test
    void importKeepsEachBindingWithItsSchemasInTheProjectFile() throws Exception {
        WsdlProject project = new WsdlProject(null, "Calculators");
        WsdlInterface document = importWsdl(project, "calculator");
        assertEquals("CalculatorPortBinding", document.getName());
        assertEquals(SoapVersion.Soap11, document.getSoapVersion());
        assertEquals(WsdlInterface.STYLE_DOCUMENT, document.getStyle());
        assertEquals(List.of(host.getUrl("calculator")), List.of(document.getEndpoints()));
        assertEquals(List.of("add", "multiply", "subtract"), document.getOperationList().stream().map(ModelItem::getName).toList());
        assertEquals("http://example.org/calculator/add", document.getOperationByName("add").getAction());
        String sample = document.getOperationByName("add").getRequestList().get(0).getRequestContent();
        // The sample must be a SOAP 1.1 envelope whose add body holds numeric a and b values.
        assertTrue(sample.matches("(?s)<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">.*"
                + "<soapenv:Body>\\s*<cal:add xmlns:cal=\"http://example.org/calculator\">\\s*<a>\\d+</a>\\s*<b>\\d+</b>.*"), sample);

        WsdlInterface rpc = importWsdl(project, "calculator-rpc");
        assertEquals(SoapVersion.Soap12, rpc.getSoapVersion());
        assertEquals(WsdlInterface.STYLE_RPC, rpc.getStyle());
        assertTrue(rpc.getOperationByName("add").createResponse(true).matches("(?s).*<soapenv:Envelope xmlns:soapenv="
                + "\"http://www.w3.org/2003/05/soap-envelope\">.*<rpc:addResponse xmlns:rpc=\"http://example.org/calculator-rpc\">"
                + "\\s*<return>\\d+</return>.*"));

        File file = dir.resolve("calculators.xml").toFile();
        project.saveIn(file);
        // The host is closed before reopening, so the interfaces can only be read from what the
        // project file stored; the document binding must have kept two definition parts.
        host.close();
        try {
            WsdlProject reopened = new WsdlProject(null, file);
            WsdlInterface stored = (WsdlInterface) reopened.getInterfaceList().get(0);
            assertEquals(2, stored.getWsdlContext().getInterfaceDefinition().getParts().size());
            // Digits are set to 0 on both sides because generated sample values may differ while
            // the structure must match.
            assertEquals(sample.replaceAll("\\d+", "0"), stored.getOperationByName("add").createRequest(true).replaceAll("\\d+", "0"));
            assertEquals(SoapVersion.Soap12, ((WsdlInterface) reopened.getInterfaceList().get(1)).getSoapVersion());
        } finally {
            // A new host replaces the closed one for the other tests, possibly on another port.
            host = new SoapTestHost(0);
        }
    }

    @Test
    void sendPostsTheExpandedEnvelopeWithTheActionOfItsSoapVersion() throws Exception {
        WsdlProject project = new WsdlProject(null, "Calculators");
        WsdlInterface document = importWsdl(project, "calculator");
        WsdlInterface rpc = importWsdl(project, "calculator-rpc");
        List<String> sent = new ArrayList<>();
        // For each sent request, records its Content-Type and, if present, its SOAPAction header.
        AbstractRequestFilter recorder = new AbstractRequestFilter() {
            @Override
            public void afterWsdlRequest(SubmitContext context, WsdlRequest request) {
                ExtendedHttpMethod method = (ExtendedHttpMethod) context.getProperty("httpMethod");
                sent.add(method.getFirstHeader("Content-Type").getValue() + (method.containsHeader("SOAPAction")
                        ? " SOAPAction: " + method.getFirstHeader("SOAPAction").getValue() : ""));
            }
        };
        RequestTransport transport = RequestTransportRegistry.getTransport(host.getUrl(""));
        transport.addRequestFilter(recorder);
        try {
            // ${first} comes from the submit context (37) and ${#Project#second} from the project
            // property (5), so the host returns 37 + 5 = 42.
            WsdlRequest add = request(document, "add", "${first}", "${#Project#second}");
            PropertyConfig second = project.getConfig().addNewProperties().addNewProperty();
            second.setName("second");
            second.setValue("5");
            WsdlSubmitContext context = new WsdlSubmitContext(add);
            context.setProperty("first", "37");
            assertEquals("42", answer(add.submit(context).getContentAsString()));
            WsdlRequest multiply = request(document, "multiply", "6", "7");
            assertEquals("42", answer(multiply.submit(new WsdlSubmitContext(multiply)).getContentAsString()));
            WsdlRequest rpcAdd = request(rpc, "add", "40", "2");
            assertEquals("42", answer(rpcAdd.submit(new WsdlSubmitContext(rpcAdd)).getContentAsString()));
        } finally {
            // Removed in finally, so later submits through this transport are not recorded.
            transport.removeRequestFilter(recorder);
        }
        // The SOAP 1.1 add carries its quoted operation action, multiply carries an empty quoted
        // action, and the SOAP 1.2 request is sent as application/soap+xml with no SOAPAction
        // header.
        assertEquals(List.of("text/xml; charset=UTF-8 SOAPAction: \"http://example.org/calculator/add\"",
                "text/xml; charset=UTF-8 SOAPAction: \"\"", "application/soap+xml; charset=UTF-8"), sent);
    }

    @Test
    void soapRequestStepsRunInATestCase() throws Exception {
        WsdlProject project = new WsdlProject(null, "Calculators");
        WsdlInterface document = importWsdl(project, "calculator");
        WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
        WsdlTestRequestStep step = (WsdlTestRequestStep) testCase.addTestStep(
                WsdlTestRequestStep.createConfig(request(document, "subtract", "${x}", "8"), "Subtract"));
        WsdlTestRequestStep unreachable = (WsdlTestRequestStep) testCase.addTestStep(
                WsdlTestRequestStep.createConfig(request(document, "add", "1", "1"), "Unreachable"));
        // The server socket takes a free port and is closed at the end of the block, leaving an
        // endpoint where nothing listens, so this step must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable.getTestRequest().setEndpoint("http://localhost:" + socket.getLocalPort());
        }
        testCase.getConfig().setFailOnError(false);
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("x", "50");
        List<TestStepResult> results = TestModels.stepResults(testCase);
        // x is 50, so Subtract returns 50 - 8 = 42.
        testCase.run(properties, false);
        assertEquals(List.of(TestStepStatus.OK, TestStepStatus.FAILED), results.stream().map(TestStepResult::getStatus).toList());
        assertEquals("42", answer(step.getTestRequest().getResponse().getContentAsString()));
    }
}
