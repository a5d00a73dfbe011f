/*
 * Accepts a condition value that, once trimmed, is a run of ASCII digits, whatever the value type.
 * One shared instance serves all callers.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

/**
 * A size: a whole number from 0.
 */
public class SizeOperatorValidator implements OperatorValidator {
    private static final SizeOperatorValidator INSTANCE = new SizeOperatorValidator();

    public static SizeOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        // matches needs the whole string to fit "\\d+", so " 12 " passes while "", "-1" and "1.0"
        // fail. There is no upper bound, so a value beyond long range still passes.
        return value != null && value.trim().matches("\\d+");
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
