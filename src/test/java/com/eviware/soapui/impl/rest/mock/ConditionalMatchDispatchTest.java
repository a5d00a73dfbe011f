/*
 * Runs a REST mock service built from the SHOP project XML on a free port and checks its answers
 * over HTTP. The Orders action dispatches by conditional match first, then by the matching
 * signature's default response, then by the action's default response. Further tests route
 * unmatched requests to a live JDK HttpServer, and check how request values are expanded inside
 * response content. startShop sets base, which every send call builds on, so each test calls it
 * before sending.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.model.mock.MockResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConditionalMatchDispatchTest extends VirtTestBase {
    /**
     * Large sends a numeric quantity above 100 to Big; the Order signature, for bodies carrying id
     * and quantity, defaults to Usual; Accepted with status 201 is the action default for
     * everything else.
     */
    static final String SHOP = """
            <con:restMockService name="Shop" port="PORT" path="/shop" host="localhost">
              <con:restMockAction name="Orders" method="POST" resourcePath="/orders">
                <con:defaultResponse>Accepted</con:defaultResponse>
                <con:dispatchStyle>CONDITIONAL_MATCH</con:dispatchStyle>
                <con:response name="Accepted" httpResponseStatus="201"><con:responseContent>accepted</con:responseContent></con:response>
                <con:response name="Big"><con:responseContent>review</con:responseContent></con:response>
                <con:response name="Usual"><con:responseContent>usual</con:responseContent></con:response>
                <con:conditionalMatch name="Large" responseName="Big">
                  <con:body isCaseSensitive="false">
                    <con:child name="quantity" operator="GREATER_THAN" isCaseSensitive="false" valueType="NUMBER"><con:value>100</con:value></con:child>
                  </con:body>
                </con:conditionalMatch>
                <con:signature name="Order" defaultResponse="Usual" virtualActionResponse="false">
                  <con:bodyItem name="id"/><con:bodyItem name="quantity"/>
                </con:signature>
              </con:restMockAction>
              <con:restMockAction name="Sequence" method="GET" resourcePath="/sequence">
                <con:defaultResponse>Usual</con:defaultResponse>
                <con:dispatchStyle>SEQUENCE</con:dispatchStyle>
                <con:response name="Other"><con:responseContent>other</con:responseContent></con:response>
                <con:response name="Usual"><con:responseContent>usual</con:responseContent></con:response>
              </con:restMockAction>
            </con:restMockService>""";

    private String base;

    private RestMockService startShop() throws Exception {
        int port = freePort();
        base = "http://localhost:" + port + "/shop";
        RestMockService shop = openProject(SHOP, port).getRestMockServiceList().get(0);
        shop.start();
        return shop;
    }

    @Test
    void matchThenSignatureDefaultThenActionDefault() throws Exception {
        startShop();
        // Turns on per-signature default responses, which the quantity-5 assertion below relies
        // on.
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE, true);

        // Traced: quantity 500 exceeds 100 and hits Large ("review"); quantity 5 fails the match
        // but carries id and quantity, so the Order signature gives Usual ("usual"); a body with
        // only note matches neither and falls to Accepted with 201.
        assertEquals("review", send("POST", base + "/orders", "{\"id\": 1, \"quantity\": 500}").body());
        assertEquals("usual", send("POST", base + "/orders", "{\"id\": 1, \"quantity\": 5}").body());
        HttpResponse<String> other = send("POST", base + "/orders", "{\"note\": \"x\"}");
        assertEquals(201, other.statusCode());
        assertEquals("accepted", other.body());
        assertEquals("usual", send("GET", base + "/sequence", null).body());
    }

    @Test
    void unmatchedRequestsGoToTheLiveServiceAndGetItsLastAnswerWhenItIsDown() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer live = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The live handler records method, URI with query, the X-Client header and the body, then
        // answers 202 with a JSON body and an X-Live header that the routed response must carry
        // through.
        live.createContext("/live", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Client") + " " + new String(exchange.getRequestBody().readAllBytes()));
            byte[] body = "{\"source\": \"live\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("X-Live", "yes");
            exchange.sendResponseHeaders(202, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        live.start();
        RestMockService shop = startShop();
        shop.setRouteToLiveOperation(true);
        shop.setRouteEndpoint("http://localhost:" + live.getAddress().getPort() + "/live");

        // A request that matches is still answered by the mock; the single entry in received later
        // confirms it was not forwarded.
        assertEquals("review", send("POST", base + "/orders", "{\"id\": 1, \"quantity\": 500}").body());
        HttpResponse<String> routed = send("POST", base + "/orders?page=2", "{\"id\": 2}", "X-Client", "test");
        assertEquals(202, routed.statusCode());
        assertEquals("yes", routed.headers().firstValue("X-Live").orElseThrow());
        assertEquals("{\"source\": \"live\"}", routed.body());
        // The forwarded URI swaps the mock's /shop path for the endpoint's /live path while
        // keeping /orders, the query string, the header and the body.
        assertEquals(List.of("POST /live/orders?page=2 test {\"id\": 2}"), received);
        MockResult<?, ?> result = shop.getLastMockResult();
        assertEquals("{\"source\": \"live\"}", result.getRoutedResponseContent());
        // The forwarded answer is kept as the last mock result and offered as the selected "Routed
        // Response".
        assertEquals("Routed Response", shop.getSelectedRouteToLiveResponse().getName());

        // With the live server stopped, an unmatched request gets the last live answer replayed;
        // even with the endpoint cleared the status stays 202, and received keeps one entry, so
        // nothing new reached the live server.
        live.stop(0);
        assertEquals("{\"source\": \"live\"}", send("POST", base + "/orders", "{\"id\": 3}").body());
        shop.setRouteEndpoint(null);
        HttpResponse<String> withoutEndpoint = send("POST", base + "/orders", "{\"id\": 4}");
        assertEquals(202, withoutEndpoint.statusCode());
        assertEquals(List.of("POST /live/orders?page=2 test {\"id\": 2}"), received);
    }

    @Test
    void responsesExpandRequestValuesWithTheirTypesAndShiftedDates() throws Exception {
        RestMockService shop = startShop();
        RestMockResponse accepted = shop.getMockOperationList().get(0).getMockResponseByName("Accepted");
        // Names the request value that requestDateDelta shifts from.
        accepted.setMagicDateField("$.date");
        // ";?:" supplies a default when the path is absent and "#Integer#" types that default;
        // requestDateDelta shifts the request's date by -1D and currentDateDelta shifts now by 2D.
        accepted.setResponseContent("""
                {"id": "${#MockRequest#$.id;?:0}", "name": "${#MockRequest#$.name}", "missing": "${#MockRequest#$.none;?:#Integer#7}",
                 "due": "${#MockRequest#requestDateDelta(dd-MM-yyyy, -1D)}", "at": "${#MockRequest#currentDateDelta(yyyy-MM-dd HH, 2D)}"}""");

        String body = send("POST", base + "/orders", "{\"id\": 42, \"name\": \"Ann\", \"date\": \"10-05-2024\"}").body();

        String at = LocalDateTime.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"));
        // Stripping all whitespace, then restoring the one space inside at, compares without
        // layout; the missing quotes around 42 and 7 show that a value made of one whole expansion
        // keeps its type, and due is the request date one day earlier.
        assertEquals("{\"id\":42,\"name\":\"Ann\",\"missing\":7,\"due\":\"09-05-2024\",\"at\":\"" + at + "\"}",
                body.replaceAll("\\s", "").replace(at.replace(" ", ""), at));
        // In plain text the expansions are inserted as text.
        accepted.setResponseContent("Hello ${#MockRequest#$.name} ${#MockRequest#$.id}");
        assertEquals("Hello Ann 42", send("POST", base + "/orders", "{\"id\": 42, \"name\": \"Ann\"}").body());
    }

    @Test
    void expansionsInsideLongerStringsLoseTheirTypePrefix() throws Exception {
        // An expansion embedded in a longer string stays text, so "3 items" and "default for Lou"
        // remain strings while n alone becomes the number 3; comparing parsed JSON trees ignores
        // spacing.
        startShop().getMockOperationList().get(0).getMockResponseByName("Accepted").setResponseContent("""
                {"note": "default for ${#MockRequest#$.member;?:nobody}", "count": "${#MockRequest#$.n} items", "n": "${#MockRequest#$.n}"}""");

        String body = send("POST", base + "/orders", "{\"member\": \"Lou\", \"n\": 3}").body();

        assertEquals(new ObjectMapper().readTree("{\"note\": \"default for Lou\", \"count\": \"3 items\", \"n\": 3}"), new ObjectMapper().readTree(body));
    }
}
