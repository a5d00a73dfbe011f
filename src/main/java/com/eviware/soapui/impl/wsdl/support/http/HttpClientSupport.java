/*
 * Creates one HTTP client for the whole program on first use and keeps it. The client's route
 * planner is a lambda that reads the current planner from a static field on every route.
 * ProxyUtils can therefore swap the planner without the client being rebuilt.
 */
package com.eviware.soapui.impl.wsdl.support.http;

import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.ReadyApiTrustManagerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the HTTP client that the program's requests use. Its routes come from the route planner
 * that {@link ProxyUtils} sets, so a changed proxy applies to the next request.
 */
public class HttpClientSupport {
    private static final Logger log = LoggerFactory.getLogger(HttpClientSupport.class);
    /**
     * Volatile, so a planner set on one thread is seen by requests on other threads; until the
     * proxy settings are applied, requests route direct.
     */
    private static volatile HttpRoutePlanner routePlanner = new DefaultRoutePlanner(null);
    private static CloseableHttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        // Built once under the class lock; later proxy changes reach the client only through
        // routePlanner, while the SSL context is fixed at this point.
        if (httpClient == null) {
            httpClient = HttpClients.custom().setSSLContext(createSSLContext())
                    .setRoutePlanner((target, request, context) -> routePlanner.determineRoute(target, request, context))
                    .build();
        }
        return httpClient;
    }

    /**
     * Trusts what the program's trust store trusts, as it is at each handshake; the JDK's defaults
     * when that store cannot be read.
     */
    private static SSLContext createSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, ReadyApiTrustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException | IOException e) {
            log.error("Failed to set up the program's trust store", e);
            return SSLContexts.createDefault();
        }
    }

    /**
     * Sets the method's socket timeout, in milliseconds.
     */
    public static void applyHttpSettings(ExtendedHttpMethod method, Settings settings, long timeout) {
        // The timeout is cast to int, so it must fit in an int; in HttpClient, 0 means no timeout.
        HttpConnectionParams.setSoTimeout(method.getParams(), (int) timeout);
    }

    /**
     * Package-private and set by ProxyUtils.
     */
    static void setRoutePlanner(HttpRoutePlanner planner) {
        routePlanner = planner;
    }
}
