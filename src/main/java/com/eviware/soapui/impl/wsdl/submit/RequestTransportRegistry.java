/*
 * Maps URI schemes to transports in a static concurrent map that is filled in the static
 * initializer. One HTTP client transport, with seven filters in a fixed order, serves both http
 * and https, and jms gets its own connection manager. getTransport picks the transport from the
 * text before the first colon of an endpoint, lower-cased.
 */
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.impl.wsdl.submit.filters.AddSystemHeadersFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.AuthProfileRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.EndpointRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.GraphQLRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.HttpSettingsRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.RestRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.filters.SoapRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.ready.jms.JmsConnectionManager;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transports by the scheme of the endpoints they send to.
 */
public final class RequestTransportRegistry {
    private static final Map<String, RequestTransport> transports = new ConcurrentHashMap<>();

    static {
        HttpClientRequestTransport httpTransport = new HttpClientRequestTransport();
        // Filters run in the order they are added here. EndpointRequestFilter must come before
        // RestRequestFilter, because the latter appends the path and query to the URI the former
        // sets. AuthProfileRequestFilter, coming after EndpointRequestFilter, can overwrite an
        // Authorization header taken from the request's own headers.
        httpTransport.addRequestFilter(new AddSystemHeadersFilter());
        httpTransport.addRequestFilter(new EndpointRequestFilter());
        httpTransport.addRequestFilter(new RestRequestFilter());
        httpTransport.addRequestFilter(new GraphQLRequestFilter());
        httpTransport.addRequestFilter(new AuthProfileRequestFilter());
        httpTransport.addRequestFilter(new SoapRequestFilter());
        httpTransport.addRequestFilter(new HttpSettingsRequestFilter());
        addTransport("http", httpTransport);
        // The same instance is registered for both schemes, so a filter added to one also applies
        // to the other.
        addTransport("https", httpTransport);
        addTransport("jms", new JmsConnectionManager());
    }

    private RequestTransportRegistry() {
    }

    public static void addTransport(String scheme, RequestTransport transport) {
        // Replaces any transport already registered for the scheme. Lookups lower-case the
        // endpoint's scheme, so only lower-case keys can ever match.
        transports.put(scheme, transport);
    }

    /**
     * The transport of the endpoint's scheme, e.g. "http" for "http://localhost:8080/api".
     */
    public static RequestTransport getTransport(String endpoint) throws MissingTransportException {
        if (endpoint == null || endpoint.isBlank()) {
            throw new MissingTransportException("No endpoint set");
        }
        int colon = endpoint.indexOf(':');
        RequestTransport transport = colon < 0 ? null : transports.get(endpoint.substring(0, colon).toLowerCase(Locale.ROOT));
        if (transport == null) {
            throw new MissingTransportException("No transport for endpoint [" + endpoint + "]");
        }
        return transport;
    }

    public static class MissingTransportException extends Exception {
        public MissingTransportException(String message) {
            super(message);
        }
    }
}
