/*
 * Hands out clients for a routing configuration, or empty when no client can be made.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live;

import java.util.Optional;

public interface RouteToLiveClientPool {

    /**
     * A client that sends requests to the configured endpoint; empty when none can be had.
     */
    Optional<RouteToLiveClient> lease(RoutingConfiguration configuration);
}
