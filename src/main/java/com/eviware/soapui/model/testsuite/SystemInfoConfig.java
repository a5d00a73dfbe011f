package com.eviware.soapui.model.testsuite;

/**
 * The names of the headers that carry the user and host name of the machine a test case runs on.
 */
public record SystemInfoConfig(String userNameHeaderKey, String hostNameHeaderKey) {
}
