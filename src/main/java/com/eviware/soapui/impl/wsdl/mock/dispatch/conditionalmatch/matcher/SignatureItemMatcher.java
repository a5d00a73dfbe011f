/*
 * Contract for deciding whether one request match parameter satisfies one signature body item;
 * OperatorMatcherFactory chooses the implementation for each operator.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;

/**
 * Whether a match parameter fits the condition of a signature item.
 */
public interface SignatureItemMatcher {

    boolean matches(ConditionalMatchBodyModelConfig matchParameter, ConditionalMatchSignatureBodyItemModelConfig signatureParameter);
}
