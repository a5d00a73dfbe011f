package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live;

/**
 * The live endpoint that unmatched requests of a virtual service are routed to.
 */
public record RoutingConfiguration(String endpoint) {
}
