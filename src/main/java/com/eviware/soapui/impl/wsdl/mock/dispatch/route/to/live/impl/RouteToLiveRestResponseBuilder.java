/*
 * Fills a REST virtual response from a live HTTP reply by copying its status, its Content-Type, a
 * filtered set of headers and the body. The body is decoded with the charset named in the
 * Content-Type. The same response object passed in is filled, set as its mock service's selected
 * route-to-live response, and returned. The builder holds no per-call state, so one shared
 * instance serves every caller.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Copies a live answer into a virtual response, which its service keeps as the last routed one.
 */
public class RouteToLiveRestResponseBuilder {
    private static final RouteToLiveRestResponseBuilder INSTANCE = new RouteToLiveRestResponseBuilder();
    /**
     * Header names in lower case that are never copied. Each live name is lower-cased before the
     * check, so "Content-Length" or "DATE" are dropped as well.
     */
    private static final Set<String> NOT_COPIED = Set.of("content-length", "transfer-encoding", "connection", "date", ":status");

    public static RouteToLiveRestResponseBuilder singleton() {
        return INSTANCE;
    }

    public RestMockResponse build(HttpResponse<byte[]> liveResponse, RestMockResponse response) {
        // Only the first Content-Type value is used. When the reply has none this is null, and
        // charsetOf then gives UTF-8.
        String contentType = liveResponse.headers().firstValue("Content-Type").orElse(null);
        StringToStringsMap headers = new StringToStringsMap();
        liveResponse.headers().map().forEach((name, values) -> {
            // Content-Type is left out of the header map because it is set on its own through
            // setContentType.
            if (!NOT_COPIED.contains(name.toLowerCase()) && !name.equalsIgnoreCase("content-type")) {
                headers.put(name, values);
            }
        });
        response.setName("Routed Response");
        response.setResponseHttpStatus(liveResponse.statusCode());
        response.setContentType(contentType);
        response.setResponseHeaders(headers);
        response.setResponseContent(new String(liveResponse.body(), charsetOf(contentType)));
        // The response must already belong to an operation and a mock service, because this chain
        // reads both.
        response.getMockOperation().getMockService().setSelectedRouteToLiveResponse(response);
        return response;
    }

    /**
     * Takes everything after the first "charset=" (8 characters long), matched in any case, and
     * trims it. For example, "text/xml; Charset=ISO-8859-1" gives ISO-8859-1. Any further
     * parameter after the name becomes part of it, and an unknown or illegal name falls back to
     * UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            try {
                return Charset.forName(contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim());
            } catch (IllegalArgumentException e) {
                return StandardCharsets.UTF_8;
            }
        }
        return StandardCharsets.UTF_8;
    }
}
