/*
 * Loads projects holding REST mock services from XML and checks how they behave over HTTP. It
 * covers dispatch by method and resource path under the service path, and the response's status,
 * media type, headers and body. It also checks the recorded results, the release of the port on
 * stop, the loaded host, and the failure when a second service takes a port and path already in
 * use.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestMockServiceTest extends VirtTestBase {

    @Test
    void startedServiceAnswersThroughTheActionOfMethodAndPathAndStopFreesThePort() throws Exception {
        int port = freePort();
        // Item answers GET /items/{id} with its default response Found, while Empty has no
        // responses.
        WsdlProject project = openProject("""
                <con:restMockService name="Shop" port="PORT" path="/api" host="localhost">
                  <con:restMockAction name="Item" method="GET" resourcePath="/items/{id}">
                    <con:defaultResponse>Found</con:defaultResponse>
                    <con:response name="Found" httpResponseStatus="203" mediaType="application/json">
                      <con:responseContent>{"found": true}</con:responseContent>
                      <con:header name="X-Source" value="virtual"/>
                    </con:response>
                  </con:restMockAction>
                  <con:restMockAction name="Empty" method="GET" resourcePath="/empty"/>
                </con:restMockService>""", port);
        RestMockService service = project.getRestMockServiceList().get(0);
        service.start();
        String base = "http://localhost:" + port + "/api";

        // The path /items/7 fills the {id} template.
        HttpResponse<String> found = send("GET", base + "/items/7", null);
        assertEquals(203, found.statusCode());
        // Spaces are removed so either spacing before charset passes.
        assertEquals("application/json;charset=utf-8", found.headers().firstValue("Content-Type").orElseThrow().replace(" ", ""));
        assertEquals("virtual", found.headers().firstValue("X-Source").orElseThrow());
        assertEquals("{\"found\": true}", found.body());
        // A wrong method and an unknown path give 404 and an action without responses gives 500.
        // All four calls, failures included, appear in the results, and the first was answered by
        // Found.
        assertEquals(404, send("POST", base + "/items/7", "{}").statusCode());
        assertEquals(404, send("GET", base + "/other", null).statusCode());
        assertEquals(500, send("GET", base + "/empty", null).statusCode());
        assertEquals(4, service.getMockResults().size());
        assertEquals("Found", ((RestMockResponse) service.getMockResults().get(0).getMockResponse()).getName());

        service.stop();
        assertFalse(service.isRunning());
        // After stop nothing listens, and binding a server socket to the same port shows the port
        // was freed.
        assertThrows(ConnectException.class, () -> send("GET", base + "/items/7", null));
        try (ServerSocket socket = new ServerSocket(port)) {
            assertTrue(socket.isBound());
        }
    }

    @Test
    void loadedHostIsKept() throws Exception {
        WsdlProject project = openProject("<con:restMockService name=\"S\" port=\"PORT\" host=\"127.0.0.1\"/>", freePort());
        assertEquals("127.0.0.1", project.getRestMockServiceList().get(0).getHost());
    }

    @Test
    void secondServiceOnAPortAndPathInUseFailsNamingTheFirst() throws Exception {
        // Both services use the same port and path. The second start must fail with the first
        // service's name in brackets and leave the second service stopped.
        WsdlProject project = openProject("""
                <con:restMockService name="Tour" port="PORT" path="/"/>
                <con:restMockService name="Books" port="PORT" path="/"/>""", freePort());
        project.getRestMockServiceList().get(0).start();
        RestMockService books = project.getRestMockServiceList().get(1);

        assertTrue(assertThrows(IOException.class, books::start).getMessage().contains("[Tour]"));
        assertFalse(books.isRunning());
    }
}
