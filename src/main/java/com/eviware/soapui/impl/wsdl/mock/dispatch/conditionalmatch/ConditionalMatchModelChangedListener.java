/*
 * Callback without arguments, so a listener learns only that something changed.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

/**
 * Hears the matches, responses or signatures of an action change.
 */
public interface ConditionalMatchModelChangedListener {

    void onModelChanged();
}
