/*
 * Callback that receives the name of the action's default response after responses are edited.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor;

/**
 * Hears which response is the action's default after responses were renamed, moved or deleted;
 * null when the default is gone.
 */
public interface ResponseChangeListener {

    void onChange(String defaultResponse);
}
