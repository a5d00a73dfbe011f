/*
 * Checks that a condition value parses as a decimal number, whatever the value type. getInstance
 * hands out one shared instance, and the validator holds no state.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

import java.math.BigDecimal;

/**
 * A decimal number, whatever the value type.
 */
public class DecimalOperatorValidator implements OperatorValidator {
    private static final DecimalOperatorValidator INSTANCE = new DecimalOperatorValidator();

    public static DecimalOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        try {
            // Surrounding whitespace is trimmed first, so " 3.5 " passes. BigDecimal also takes
            // exponent forms such as "1e3", while "" and "abc" throw and give false. A null value
            // fails at trim, and the NullPointerException is caught, so null gives false.
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
