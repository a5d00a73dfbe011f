/*
 * Callback that receives the action's new default response name.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor;

/**
 * Hears the action's default response change; null when it is gone.
 */
public interface ChangeDefaultResponseListener {

    void onChange(String defaultResponse);
}
