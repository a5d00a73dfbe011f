/*
 * Picks an extra matcher for a signature operator. SIZE_OF gets the injected
 * SizeOfOperatorMatcher; every other operator gets empty.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.matcher.impl.SizeOfOperatorMatcher;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

/**
 * The matcher of a signature operator that needs more than the parameter's name; empty for
 * operators that need nothing more.
 */
@Singleton
public class OperatorMatcherFactory {
    private final SizeOfOperatorMatcher sizeOfOperatorMatcher;

    @Inject
    public OperatorMatcherFactory(SizeOfOperatorMatcher sizeOfOperatorMatcher) {
        this.sizeOfOperatorMatcher = sizeOfOperatorMatcher;
    }

    /**
     * The operator is compared by identity, so null also gives empty.
     */
    public Optional<SignatureItemMatcher> getOperatorMatcher(Operator operator) {
        return operator == Operator.SIZE_OF ? Optional.of(sizeOfOperatorMatcher) : Optional.empty();
    }
}
