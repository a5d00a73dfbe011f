/*
 * Generates virtual services from imported APIs and calls them over real HTTP. The REST test
 * imports an inline OpenAPI definition, and the SOAP test imports two calculator WSDLs served by a
 * local SoapTestHost. Each test answers a naming dialog, then generates a second time while a
 * chooser dialog selects the existing service, so the operations merge into it. freePorts draws
 * ports from the OS, TempHome supplies a temporary home, every test has a 60-second limit, and
 * stopServices releases the project afterwards.
 */
package com.welvitro.servicev;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.hosts.SoapTestHost;
import com.eviware.soapui.impl.CompleteHttpStatus;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.iface.RestMockServiceGenerator;
import com.eviware.soapui.impl.wsdl.actions.iface.SoapMockServiceGenerator;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResponseDesktopPanel;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.utils.MachineResourceService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
@ExtendWith(TempHome.class)
class GenerateMockServiceActionTest {
    /**
     * The GET on /pets has an inline example. The POST has only a 201 without content. The GET on
     * /pets/{id} lists a 404 before a 200 whose schema is Pet combined with an age, which gives
     * the test a response built from the schema rather than from an example.
     */
    private static final String PETS = """
            openapi: 3.0.3
            info: {title: Pets, version: "1"}
            paths:
              /pets:
                get:
                  responses:
                    "200":
                      description: all
                      content:
                        application/json:
                          example: [{"name": "Rex"}]
                post:
                  responses:
                    "201": {description: added}
              /pets/{id}:
                get:
                  responses:
                    "404": {description: none}
                    "200":
                      description: one
                      content:
                        application/json:
                          schema:
                            allOf:
                              - $ref: "#/components/schemas/Pet"
                              - properties: {age: {type: integer}}
            components:
              schemas:
                Pet:
                  type: object
                  properties:
                    name: {type: string, example: Rex}
                    tags: {type: array, items: {type: string}}
            """;

    @TempDir
    Path dir;
    /**
     * Kept in a field so stopServices can release it even when a test fails halfway.
     */
    private WsdlProject project;
    private final MachineResourceService freePorts = new MachineResourceService() {
        @Override
        public int findFreePort(int firstPort, Collection<Integer> takenPorts) {
            // Binding port 0 makes the OS pick a free port. That port only becomes the starting
            // point of the default search, which is also given takenPorts. The socket closes when
            // the block ends.
            try (ServerSocket socket = new ServerSocket(0)) {
                return super.findFreePort(socket.getLocalPort(), takenPorts);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    @AfterEach
    void stopServices() {
        if (project != null) {
            project.release();
        }
    }

    /**
     * Sends a request with the given method and no body, and reads the reply as a string.
     */
    private static HttpResponse<String> send(String method, String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void restServiceAnswersEachMethodWithItsExampleOrSchemaSample() throws Exception {
        Path definition = Files.writeString(dir.resolve("pets.yaml"), PETS);
        project = new WsdlProject(null, "Pets");
        // importApi returns an array, and its first element is the imported REST service.
        RestServiceEx api = (RestServiceEx) ImportApiAction.importApi(project, definition.toUri().toString(), null)[0];
        // The dialog answer is set up before generation, because generation opens the naming
        // dialog on the EDT. named.get then waits up to 5 seconds for that answer to have
        // happened.
        CompletableFuture<Void> named = answer(type("Pets Virtual", "OK"));
        RestMockService service = onEdt(() -> {
            new GenerateMockServiceAction(freePorts).generateMockService(api, true, null);
            return project.getRestMockServiceList().get(0);
        });
        named.get(5, TimeUnit.SECONDS);
        assertEquals("Pets Virtual", service.getName());
        service.start();
        String url = "http://localhost:" + service.getPort() + "/pets";
        ObjectMapper json = new ObjectMapper();
        // The bodies are compared as JSON trees, so whitespace and key order do not matter.
        assertEquals(json.readTree("[{\"name\": \"Rex\"}]"), json.readTree(send("GET", url).body()));
        HttpResponse<String> one = send("GET", url + "/7");
        assertEquals(200, one.statusCode());
        // The 200 response is used even though the 404 is listed first. name comes from its
        // example "Rex", tags becomes a one-item array "string", and age becomes 0, because age
        // has no example.
        assertEquals(json.readTree("{\"name\": \"Rex\", \"tags\": [\"string\"], \"age\": 0}"), json.readTree(one.body()));
        assertEquals(201, send("POST", url).statusCode());

        // The second generation opens a chooser instead. Picking "Pets Virtual" makes the
        // generator return the same service object, which ends with three operations, one for each
        // path-and-method pair in PETS.
        CompletableFuture<Void> chosen = answer(dialog -> {
            find(dialog, JComboBox.class).setSelectedItem("Pets Virtual");
            click("OK").accept(dialog);
        });
        assertEquals(service, onEdt(() -> new RestMockServiceGenerator(freePorts).generateMockService(api, true, null)));
        chosen.get(5, TimeUnit.SECONDS);
        assertEquals(3, service.getMockOperationList().size());
    }

    @Test
    void soapServiceAnswersByActionOrBodyElementWithTheStatusItsPanelSets() throws Exception {
        // Port 0 lets the host take any free port, and try-with-resources stops it at the end.
        try (SoapTestHost host = new SoapTestHost(0)) {
            project = new WsdlProject(null, "Calculator");
            WsdlInterface document = (WsdlInterface) ImportApiAction.importApi(project, host.getWsdlUrl("calculator"), null)[0];
            WsdlInterface rpc = (WsdlInterface) ImportApiAction.importApi(project, host.getWsdlUrl("calculator-rpc"), null)[0];
            CompletableFuture<Void> named = answer(type("Calculator Virtual", "OK"));
            onEdt(() -> {
                new GenerateMockServiceAction(freePorts).generateMockService(document, true, null);
                return null;
            });
            named.get(5, TimeUnit.SECONDS);
            CompletableFuture<Void> chosen = answer(dialog -> {
                find(dialog, JComboBox.class).setSelectedItem("Calculator Virtual");
                click("OK").accept(dialog);
            });
            // The RPC interface is merged into the existing "Calculator Virtual", giving four
            // operations across both interfaces.
            WsdlMockService service = onEdt(() -> new SoapMockServiceGenerator(freePorts).generateMockService(rpc, true, null));
            chosen.get(5, TimeUnit.SECONDS);
            assertEquals(4, service.getMockOperationList().size());
            service.start();
            String url = "http://localhost:" + service.getPort() + "/";

            // The body is a subtract request, but the SOAPAction header names add, and the reply
            // is addResponse. So the action header takes priority over the body element. The next
            // request, sent without the header, is matched by its body instead.
            HttpResponse<String> added = post(url, document.getOperationByName("subtract"), "text/xml", "SOAPAction", "\"http://example.org/calculator/add\"");
            assertEquals(200, added.statusCode());
            assertTrue(added.body().contains("addResponse"), added.body());
            assertTrue(post(url, document.getOperationByName("subtract"), "text/xml").body().contains("subtractResponse"));
            // With the SOAP 1.2 content type, the reply uses the SOAP 1.2 envelope namespace and
            // the same content type.
            HttpResponse<String> rpcAdded = post(url, rpc.getOperationByName("add"), "application/soap+xml");
            assertTrue(rpcAdded.body().contains("addResponse") && rpcAdded.body().contains(SoapVersion.Soap12.getEnvelopeNamespace()), rpcAdded.body());
            assertTrue(rpcAdded.headers().firstValue("Content-Type").orElse("").startsWith("application/soap+xml"));

            WsdlMockResponse response = service.getMockOperationList().stream()
                    .filter(operation -> operation.getName().equals("subtract")).findFirst().orElseThrow().getMockResponses().get(0);
            // The desktop panel is built only to reach its status combo. Selecting 503 there
            // changes what the mock response returns, which is checked below.
            JComboBox<?> status = onEdt(() -> find(new WsdlMockResponseDesktopPanel(response), JComboBox.class));
            onEdt(() -> {
                status.setSelectedItem(CompleteHttpStatus.from(503));
                return null;
            });
            assertEquals(503, post(url, document.getOperationByName("subtract"), "text/xml").statusCode());
            // The reverse direction: setting 299 on the model updates the combo and the status
            // that is served.
            onEdt(() -> {
                response.setResponseHttpStatus(299);
                return null;
            });
            assertEquals("299", String.valueOf(status.getSelectedItem()));
            assertEquals(299, post(url, document.getOperationByName("subtract"), "text/xml").statusCode());
        }
    }

    /**
     * The body is a sample request created by the operation. Extra headers are given as name and
     * value pairs, and they are added only when there are any.
     */
    private static HttpResponse<String> post(String url, WsdlOperation operation, String contentType, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType + ";charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(operation.createRequest(true)));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
