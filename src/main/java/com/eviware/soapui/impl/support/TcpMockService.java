package com.eviware.soapui.impl.support;

/**
 * A virtual service that listens on a TCP port.
 */
public interface TcpMockService {
}
