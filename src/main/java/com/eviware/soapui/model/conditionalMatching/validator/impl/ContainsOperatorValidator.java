/*
 * Validates values for contains conditions through one shared instance from getInstance, handing
 * array types to a ValueTypeValidator.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.services.Util;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

/**
 * Any text that is not blank, a comma-separated list of values for instance; for array types an
 * array of that type.
 */
public class ContainsOperatorValidator implements OperatorValidator {
    private static final ContainsOperatorValidator INSTANCE = new ContainsOperatorValidator();
    private final ValueTypeValidator valueTypeValidator = new ValueTypeValidator();

    public static ContainsOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        if (value == null || value.isBlank()) {
            return false;
        }
        // With a count of 1, isArrayType is true only when the type is itself an array type, so
        // scalar or missing types accept any non-blank text.
        return !Util.isArrayType(valueType, 1) || valueTypeValidator.isValid(value, valueType);
    }

    @Override
    public boolean isEditable() {
        // A value is entered for this operator.
        return true;
    }
}
