/*
 * Keys of the SSL settings: the client keystore and the password that opens it.
 */
package com.eviware.soapui.settings;

public interface SSLSettings {
    /**
     * The client keystore (PKCS12 or JKS) presented to servers that ask for a client certificate.
     */
    String KEYSTORE = "SSLSettings@keyStore";
    String KEYSTORE_PASSWORD = "SSLSettings@keyStorePassword";
}
