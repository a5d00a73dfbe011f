/*
 * Serves operators that take no value. Every value is valid, null included, and isEditable returns
 * false, so no value needs to be entered. One shared instance serves all callers.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

/**
 * For operators that take no value, such as "Exists": any value will do.
 */
public class UneditableOperatorValidator implements OperatorValidator {
    private static final UneditableOperatorValidator INSTANCE = new UneditableOperatorValidator();

    public static UneditableOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
