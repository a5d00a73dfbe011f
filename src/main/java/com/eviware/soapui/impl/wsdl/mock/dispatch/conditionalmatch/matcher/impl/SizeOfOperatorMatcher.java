/*
 * Checks a match parameter against a signature item whose value is a size, comparing the two as
 * text.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.impl;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchOperatorMapperImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.SignatureItemMatcher;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.google.inject.Inject;

/**
 * A "Size of n" signature item fits an array parameter of n values; a parameter that is itself
 * "Size of" must name the same size.
 */
public class SizeOfOperatorMatcher implements SignatureItemMatcher {
    private final ConditionalMatchOperatorMapperImpl operatorMapper;

    @Inject
    public SizeOfOperatorMatcher(ConditionalMatchOperatorMapperImpl operatorMapper) {
        this.operatorMapper = operatorMapper;
    }

    @Override
    public boolean matches(ConditionalMatchBodyModelConfig matchParameter, ConditionalMatchSignatureBodyItemModelConfig signatureParameter) {
        String size = signatureParameter.getValue();
        // When the match parameter itself uses SIZE_OF, its first value holds the size and is
        // trimmed before the comparison; a parameter with no values never matches.
        if (operatorMapper.map(matchParameter.getOperator()) == Operator.SIZE_OF) {
            return matchParameter.sizeOfValueArray() > 0 && matchParameter.getValueArray(0).trim().equals(size);
        }
        // Otherwise the number of the parameter's values is compared with the signature value as
        // text, so three values match "3" but not " 3" or "03".
        return String.valueOf(matchParameter.sizeOfValueArray()).equals(size);
    }
}
