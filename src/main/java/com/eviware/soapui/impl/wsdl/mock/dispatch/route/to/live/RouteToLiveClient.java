/*
 * Sends a mock request on to a live endpoint over a shared HttpClient and returns the raw byte
 * response. The endpoint is normalized once, at construction. send builds the target URI from the
 * endpoint, the request path and the query, then copies the method, the body and most headers. It
 * returns null on failure.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live;

import com.eviware.soapui.impl.rest.mock.RestMockRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards a virtual service request to the live endpoint: same method, headers and body, and the
 * path below the service path appended to the endpoint.
 */
public class RouteToLiveClient {
    private static final Logger log = LoggerFactory.getLogger(RouteToLiveClient.class);
    /**
     * Headers that HttpClient manages itself and that are never copied; incoming names are
     * lower-cased before this check.
     */
    private static final Set<String> NOT_FORWARDED = Set.of("connection", "content-length", "expect", "host", "upgrade",
            "transfer-encoding", "keep-alive");

    private final HttpClient httpClient;
    private final String endpoint;

    public RouteToLiveClient(HttpClient httpClient, String endpoint) {
        this.httpClient = httpClient;
        // A single trailing slash is dropped so that joining with a path that starts with a slash
        // does not double it; e.g. a base ending "/v1/" becomes "/v1".
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    /**
     * Null when the live endpoint cannot be reached.
     */
    public HttpResponse<byte[]> send(RestMockRequest request) {
        String query = request.getQueryString();
        try {
            String body = request.getRequestContent();
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(endpoint + request.getPath() + (query == null ? "" : "?" + query)))
                    .method(request.getMethod().name(), body.isEmpty() ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            request.getRequestHeaders().forEach((name, values) -> {
                if (!NOT_FORWARDED.contains(name.toLowerCase())) {
                    values.forEach(value -> builder.header(name, value));
                }
            });
            return httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | IllegalArgumentException e) {
            log.error("Could not route request to {}", endpoint, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; this path
            // returns null without logging.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
