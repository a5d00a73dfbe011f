package com.eviware.soapui.settings;

/**
 * Keys of the proxy settings, in the "interface@name" form.
 */
public interface ProxySettings {
    String ENABLE_PROXY = "ProxySettings@enable-proxy";
    String AUTO_PROXY = "ProxySettings@auto-proxy";
    String HOST = "ProxySettings@host";
    String PORT = "ProxySettings@port";
}
