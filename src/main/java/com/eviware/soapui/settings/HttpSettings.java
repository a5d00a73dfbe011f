/*
 * Keys of the HTTP settings. Each key is the interface name and a setting name joined by "@"; only
 * the keys are here, not their values or defaults.
 */
package com.eviware.soapui.settings;

public interface HttpSettings {
    String CLOSE_CONNECTIONS = "HttpSettings@close-connections";
    String EXPECT_CONTINUE = "HttpSettings@expect-continue";
    String HTTP_VERSION = "HttpSettings@http-version";
    String MAX_RESPONSE_SIZE = "HttpSettings@max-response-size";
    String REQUEST_COMPRESSION = "HttpSettings@request-compression";
    String RESPONSE_COMPRESSION = "HttpSettings@response-compression";
    String SOCKET_TIMEOUT = "HttpSettings@socket-timeout";
}
