/*
 * The kinds of item an overview can be built around: a match, a signature or a response.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview;

public enum ItemOverviewType {
    CONDITIONAL_MATCH, SIGNATURE, RESPONSE
}
