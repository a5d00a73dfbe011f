/*
 * Submits REST requests from the books API fixture's service and checks the JSON the server
 * answers with. The tests cover parameter and property expansion, the order in which request
 * filters run on a shared transport, and REST steps inside a test case run. request() looks up a
 * request by resource path and method name, and send() submits it and parses the reply with one
 * shared Jackson ObjectMapper.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.BooksApiFixture;
import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParameterStyleConfig;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.submit.RequestTransport;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.submit.filters.AbstractRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.transports.http.BaseHttpResponse;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestRequestSubmitTest extends BooksApiFixture {
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Returns the first request of the named method on the resource found by its full path; get(0)
     * throws if that method has no requests.
     */
    private static RestRequest request(String path, String method) {
        return service.getResourceByFullPath(path).getRestMethodByName(method).getRequestList().get(0);
    }

    /**
     * Parses the content of the response returned by submit as a JSON tree, so assertions can read
     * fields such as title, body or path.
     */
    private static JsonNode send(RestRequest request, SubmitContext context) throws Exception {
        return mapper.readTree(request.submit(context).getContentAsString());
    }

    @Test
    void sendFillsPathQueryHeadersAndBodyWithExpansions() throws Exception {
        RestRequest getBook = request("/books/{id}", "getBook");
        // No value is set yet, so the stored parameter value decides the book, and it is expected
        // to be "Dune".
        assertEquals("Dune", send(getBook, new WsdlSubmitContext(getBook)).get("title").asText());
        // The first parameter becomes an expansion, which the next context resolves from its
        // bookId property: 2 selects "Emma".
        getBook.getParameters().getParameterArray(0).setValue("${bookId}");
        WsdlSubmitContext context = new WsdlSubmitContext(getBook);
        context.setProperty("bookId", "2");
        assertEquals("Emma", send(getBook, context).get("title").asText());
        // The request keeps its last response; the cast to BaseHttpResponse exposes the HTTP
        // status code.
        assertEquals(200, ((BaseHttpResponse) getBook.getResponse()).getStatusCode());

        RestRequest echo = request("/echo", "echo");
        echo.setMediaType("text/x-note");
        // ${#System#...} expands from Java system properties, which is why the expected body is
        // built with System.getProperty.
        echo.setRequestContent("Note from ${#System#java.specification.version}");
        RestParameterConfig tag = echo.getParameters().addNewParameter();
        tag.setName("tag");
        tag.setValue("a b");
        // MATRIX style puts the parameter into the path as ;tag=value, and the echo reports it
        // with the space as "a b".
        tag.setStyle(RestParameterStyleConfig.MATRIX);
        JsonNode answer = send(echo, new WsdlSubmitContext(echo));
        assertEquals("text/x-note; charset=UTF-8", answer.get("contentType").asText());
        assertEquals("Note from " + System.getProperty("java.specification.version"), answer.get("body").asText());
        // note=hello is not added in this test, so it comes from the echo request as the fixture
        // defines it.
        assertEquals("POST /echo;tag=a b note=hello", answer.get("method").asText() + " " + answer.get("path").asText() + " "
                + answer.get("query").asText());
    }

    @Test
    void filtersRunInOrderAndHearOfTheEndInReverse() throws Exception {
        List<String> calls = new ArrayList<>();
        // Filters are added to the transport for the host's base URL, which other requests share,
        // so the finally block removes them even when submit throws.
        RequestTransport transport = RequestTransportRegistry.getTransport(host.getBaseUrl());
        List<AbstractRequestFilter> filters = List.of(new RecordingFilter("first", calls), new RecordingFilter("second", calls));
        filters.forEach(transport::addRequestFilter);
        try {
            RestRequest listBooks = request("/books", "listBooks");
            listBooks.submit(new WsdlSubmitContext(listBooks));
        } finally {
            filters.forEach(transport::removeRequestFilter);
        }
        assertEquals(List.of("first GET http://localhost", "second GET http://localhost", "after second", "after first"),
                calls.stream().map(call -> call.replaceAll(":\\d+.*", "")).toList());
    }

    @Test
    void restRequestStepsRunInATestCase() throws Exception {
        WsdlTestCase testCase = service.getProject().addNewTestSuite("Suite").addNewTestCase("Case");
        RestTestRequestStep step = (RestTestRequestStep) testCase.addTestStep(
                RestTestRequestStep.createConfig(request("/books/{id}", "getBook"), "Get book"));
        // ${id} is resolved from the properties passed to run, which set id to 2, so the step is
        // expected to fetch "Emma".
        step.getTestRequest().getParameters().getParameterArray(0).setValue("${id}");
        RestTestRequestStep unreachable = (RestTestRequestStep) testCase.addTestStep(
                RestTestRequestStep.createConfig(request("/books", "listBooks"), "Unreachable"));
        int closedPort;
        // Binding port 0 gets a free port from the system; closing the socket leaves nothing
        // listening there, so the second step must fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        unreachable.getTestRequest().setEndpoint("http://localhost:" + closedPort);
        testCase.getConfig().setFailOnError(false);
        StringToObjectMap properties = new StringToObjectMap();
        properties.put("id", "2");
        List<TestStepStatus> statuses = new ArrayList<>();
        // Records each step's status as it finishes, in run order, giving OK for the book step and
        // FAILED for the unreachable one.
        testCase.addTestRunListener(new TestRunListener() {
            @Override
            public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
                statuses.add(result.getStatus());
            }
        });
        testCase.run(properties, false);
        assertEquals(List.of(TestStepStatus.OK, TestStepStatus.FAILED), statuses);
        // The first step's response stays readable after the run, even though a later step failed.
        assertEquals("Emma", mapper.readTree(step.getTestRequest().getResponse().getContentAsString()).get("title").asText());
    }

    /**
     * Appends to a shared list before and after each REST request, so the test can see how several
     * filters interleave.
     */
    private static class RecordingFilter extends AbstractRequestFilter {
        private final String name;
        private final List<String> calls;

        RecordingFilter(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public void filterRestRequest(SubmitContext context, RestRequestInterface request) {
            // Takes the second space-separated token of the httpMethod property, which the
            // expected values show is the URL; [1] throws if the property has no space.
            calls.add(name + " " + request.getMethod() + " " + context.getProperty("httpMethod").toString().split(" ")[1]);
        }

        @Override
        public void afterRestRequest(SubmitContext context, RestRequestInterface request) {
            calls.add("after " + name);
        }
    }
}
