/*
 * Process-wide pool whose clients all wrap one HttpClient, so routed requests share its
 * connections.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl;

import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClient;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClientPool;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RoutingConfiguration;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Optional;

/**
 * Clients of one shared HTTP client, so routed requests share its connections.
 */
public class RouteToLiveClientPoolImpl implements RouteToLiveClientPool {
    private static final RouteToLiveClientPoolImpl INSTANCE = new RouteToLiveClientPoolImpl();

    /**
     * The ten-second timeout limits only establishing a connection, not waiting for the response.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static RouteToLiveClientPoolImpl singleton() {
        return INSTANCE;
    }

    @Override
    public Optional<RouteToLiveClient> lease(RoutingConfiguration configuration) {
        // A new lightweight client is made for each lease; a configuration with a null endpoint
        // leases nothing.
        return Optional.ofNullable(configuration.endpoint()).map(endpoint -> new RouteToLiveClient(httpClient, endpoint));
    }
}
