/*
 * Contract for each operator's value check: isEditable says whether a value is entered at all, and
 * isValid says whether a given value fits the type.
 */
package com.eviware.soapui.model.conditionalMatching.validator;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;

/**
 * Whether an operator takes a value, and which values suit it.
 */
public interface OperatorValidator {

    boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType);

    boolean isEditable();
}
