/*
 * Converts stored operators into Operator values, passing null through as null.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;
import com.eviware.soapui.model.conditionalMatching.Operator;

/**
 * Match operators are stored under the operator's constant name; a signature's EXISTS is the
 * signature variant of it.
 */
public class ConditionalMatchOperatorMapperImpl implements ConditionalMatchOperatorMapper {

    @Override
    public Operator map(ConditionalMatchOperatorConfig.Enum operator) {
        // Operator.valueOf throws IllegalArgumentException when a stored name has no Operator
        // constant of the same name.
        return operator == null ? null : Operator.valueOf(operator.toString());
    }

    @Override
    public Operator map(ConditionalMatchSignatureOperatorConfig.Enum operator) {
        if (operator == null) {
            return null;
        }
        // SIZE_OF maps to SIZE_OF, and every other signature operator becomes SIGNATURE_EXISTS.
        return ConditionalMatchSignatureOperatorConfig.SIZE_OF.equals(operator) ? Operator.SIZE_OF : Operator.SIGNATURE_EXISTS;
    }
}
