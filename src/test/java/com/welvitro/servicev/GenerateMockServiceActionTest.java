package com.welvitro.servicev;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.iface.RestMockServiceGenerator;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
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

@Timeout(60)
@ExtendWith(TempHome.class)
class GenerateMockServiceActionTest {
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
    private WsdlProject project;
    private final MachineResourceService freePorts = new MachineResourceService() {
        @Override
        public int findFreePort(int firstPort, Collection<Integer> takenPorts) {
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

    private static HttpResponse<String> send(String method, String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void restServiceAnswersEachMethodWithItsExampleOrSchemaSample() throws Exception {
        Path definition = Files.writeString(dir.resolve("pets.yaml"), PETS);
        project = new WsdlProject(null, "Pets");
        RestServiceEx api = (RestServiceEx) ImportApiAction.importApi(project, definition.toUri().toString(), null)[0];
        CompletableFuture<Void> named = answer(type("Pets Virtual", "OK"));
        RestMockService service = onEdt(() -> new RestMockServiceGenerator(freePorts).generateMockService(api, true, null));
        named.get(5, TimeUnit.SECONDS);
        assertEquals("Pets Virtual", service.getName());
        service.start();
        String url = "http://localhost:" + service.getPort() + "/pets";
        ObjectMapper json = new ObjectMapper();
        assertEquals(json.readTree("[{\"name\": \"Rex\"}]"), json.readTree(send("GET", url).body()));
        HttpResponse<String> one = send("GET", url + "/7");
        assertEquals(200, one.statusCode());
        assertEquals(json.readTree("{\"name\": \"Rex\", \"tags\": [\"string\"], \"age\": 0}"), json.readTree(one.body()));
        assertEquals(201, send("POST", url).statusCode());

        CompletableFuture<Void> chosen = answer(dialog -> {
            find(dialog, JComboBox.class).setSelectedItem("Pets Virtual");
            click("OK").accept(dialog);
        });
        assertEquals(service, onEdt(() -> new RestMockServiceGenerator(freePorts).generateMockService(api, true, null)));
        chosen.get(5, TimeUnit.SECONDS);
        assertEquals(3, service.getMockOperationList().size());
    }
}
