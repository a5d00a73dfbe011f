/*
 * Accepts a condition value only if it compiles as a java.util.regex pattern, whatever the value
 * type. One stateless shared instance serves all callers.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A regular expression that compiles.
 */
public class RegexOperatorValidator implements OperatorValidator {
    private static final RegexOperatorValidator INSTANCE = new RegexOperatorValidator();

    public static RegexOperatorValidator getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        try {
            // The value is compiled as given, without trimming, so surrounding spaces become part
            // of the pattern. "[a-" fails with PatternSyntaxException and null fails with
            // NullPointerException; both give false. The compiled pattern is then discarded.
            Pattern.compile(value);
            return true;
        } catch (PatternSyntaxException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
