package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.recordFromTrafficEditor;

import com.eviware.soapui.impl.rest.mock.RestMockAction;

/**
 * Opens the view of an action's recorded exchanges, from which matches are made.
 */
public class ConditionalMatchDiscoveryViewLauncher {

    public void showConditionalMatchDiscoveryView(RestMockAction restMockAction) {
    }
}
