/*
 * Runs ahead of the type-specific filters and sets the HTTP method's URI from the expanded,
 * trimmed endpoint. RestRequestFilter later appends the path and query to that URI.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.model.iface.SubmitContext;

import java.net.URI;

/**
 * Points the HTTP method at the request's endpoint and adds the request's headers, both with
 * their property expansions expanded.
 */
public class EndpointRequestFilter extends AbstractRequestFilter {

    @Override
    public void filterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> request) {
        ExtendedHttpMethod method = (ExtendedHttpMethod) context.getProperty(HttpClientRequestTransport.HTTP_METHOD);
        // Trimming removes only outer whitespace. URI.create throws IllegalArgumentException for
        // an invalid endpoint, for example one with a space inside.
        method.setURI(URI.create(context.expand(request.getEndpoint()).trim()));
        // addHeader keeps every value, so a header with two values is sent twice. Header names are
        // not expanded, only their values.
        request.getRequestHeaders().forEach((name, values) ->
                values.forEach(value -> method.addHeader(name, context.expand(value))));
    }
}
