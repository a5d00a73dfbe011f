/*
 * A received virtual-service request exposes its content and an optional routing configuration.
 * Callers check the Optional rather than testing for null.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RoutingConfiguration;

import java.util.Optional;

/**
 * A request received by a virtual service.
 */
public interface GenericMockRequest {

    String getRequestContent();

    /**
     * Where the request goes when it is routed to the live service; empty when no endpoint is set.
     */
    Optional<RoutingConfiguration> getRoutingConfiguration();
}
