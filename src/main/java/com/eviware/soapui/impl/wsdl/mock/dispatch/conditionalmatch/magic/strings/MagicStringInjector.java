/*
 * Contract for replacing response values that also appear in the request with request expansions,
 * returning the rewritten response.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings;

/**
 * Turns the values of a response that the request also holds into expansions of the request's
 * values.
 */
public interface MagicStringInjector {

    String inject(String request, String response);
}
