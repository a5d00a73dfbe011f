package com.eviware.soapui.impl.wsdl.support.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultRoutePlanner;

/**
 * Holds the HTTP client that the program's requests use. Its routes come from the route planner
 * that {@link ProxyUtils} sets, so a changed proxy applies to the next request.
 */
public class HttpClientSupport {
    private static volatile HttpRoutePlanner routePlanner = new DefaultRoutePlanner(null);
    private static CloseableHttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = HttpClients.custom()
                    .setRoutePlanner((target, request, context) -> routePlanner.determineRoute(target, request, context))
                    .build();
        }
        return httpClient;
    }

    static void setRoutePlanner(HttpRoutePlanner planner) {
        routePlanner = planner;
    }
}
