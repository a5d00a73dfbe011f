/*
 * Validates a condition value by handing it, with the condition's value type, to a
 * ValueTypeValidator this validator owns. It also reports that the operator takes a value the user
 * enters. getInstance returns one shared instance.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

/**
 * A value of the condition's value type.
 */
public class EditableOperatorValidator implements OperatorValidator {
    private static final EditableOperatorValidator INSTANCE = new EditableOperatorValidator();
    private final ValueTypeValidator valueTypeValidator = new ValueTypeValidator();

    public static EditableOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        // Whatever ValueTypeValidator decides for this pair is the answer. Nothing is trimmed or
        // null-checked here first.
        return valueTypeValidator.isValid(value, valueType);
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
