/*
 * Captures a servlet request to a virtual service as a MockRequest. The constructor drains the
 * body into a string, wraps the servlet request so that getReader serves that string, and copies
 * the headers, method, path and query string. The getters return these copies along with the
 * response, run context and owning service it was built with.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RoutingConfiguration;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Optional;

/**
 * A request to a virtual service. Body, headers, method and path are read once, so they stay
 * readable after the exchange, and the servlet request gives the body again on every read.
 */
public class RestMockRequest implements MockRequest {
    private final HttpServletRequest httpRequest;
    private final HttpServletResponse httpResponse;
    private final WsdlMockRunContext context;
    private final AbstractHttpMockService<?, ?> mockService;
    private final String content;
    private final StringToStringsMap headers = new StringToStringsMap();
    private final HttpMethod method;
    private final String path;
    private final String queryString;

    public RestMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context, AbstractHttpMockService<?, ?> mockService) throws IOException {
        // Without a declared encoding, the body is decoded as UTF-8; an unknown or unsupported
        // name makes Charset.forName throw.
        Charset charset = request.getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(request.getCharacterEncoding());
        // Reading the whole input stream here consumes it, so the body must be taken before
        // anything else reads it.
        this.content = new String(request.getInputStream().readAllBytes(), charset);
        // Only getReader is served from the stored content, with a fresh reader on each call so
        // every reader starts at the beginning.
        this.httpRequest = new HttpServletRequestWrapper(request) {
            @Override
            public BufferedReader getReader() {
                return new BufferedReader(new StringReader(content));
            }
        };
        this.httpResponse = response;
        this.context = context;
        this.mockService = mockService;
        // Each value of a repeated header is put separately under its name.
        Collections.list(request.getHeaderNames()).forEach(name ->
                Collections.list(request.getHeaders(name)).forEach(value -> headers.put(name, value)));
        // A method name outside HttpMethod makes valueOf throw IllegalArgumentException, so
        // construction fails.
        this.method = HttpMethod.valueOf(request.getMethod());
        this.path = pathOf(request);
        this.queryString = request.getQueryString();
    }

    /**
     * The path below the service path.
     */
    public static String pathOf(HttpServletRequest request) {
        // Path info is null when the request targets the service path itself, and that reads as
        // "/"; the static form lets the service match a raw servlet request before this object
        // exists.
        return request.getPathInfo() == null ? "/" : request.getPathInfo();
    }

    public WsdlMockRunContext getContext() {
        return context;
    }

    @Override
    public String getRequestContent() {
        return content;
    }

    @Override
    public Optional<RoutingConfiguration> getRoutingConfiguration() {
        // An unset or blank route endpoint gives an empty Optional; otherwise a routing
        // configuration is made from it.
        return Optional.ofNullable(mockService.getRouteEndpoint()).filter(endpoint -> !endpoint.isBlank()).map(RoutingConfiguration::new);
    }

    @Override
    public Attachment[] getRequestAttachments() {
        // Always empty; no attachments are read from the request.
        return new Attachment[0];
    }

    @Override
    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    @Override
    public StringToStringsMap getRequestHeaders() {
        return headers;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public HttpServletResponse getHttpResponse() {
        return httpResponse;
    }
}
