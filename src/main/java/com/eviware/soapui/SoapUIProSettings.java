/*
 * Setting keys, each made of the interface name, an @ and the setting's name.
 */
package com.eviware.soapui;

public interface SoapUIProSettings {
    String COMPLETE_MESSAGE_LOGS = "SoapUIProSettings@complete-message-logs";
    String DEFAULT_RESPONSE_EDITOR = "SoapUIProSettings@default-response-editor";
}
