/*
 * Keys of the internal browser settings, in the same "interface@name" form as the other settings
 * keys.
 */
package com.eviware.soapui.settings;

public interface InternalBrowserSettings {
    String INTERNAL_BROWSER_HOSTNAME_VERIFICATION = "InternalBrowserSettings@internal-browser-hostname-verification";
    String INTERNAL_BROWSER_TSSC = "InternalBrowserSettings@internal-browser-tssc";
}
