/*
 * Enumerates the comparison operators of conditional matching, each carrying a display label, a
 * flag marking it as a signature operator and a shared validator for the value it compares
 * against. fromString looks operators up by constant name, toString shows the label, and
 * toConfigurationName derives an upper-case form from the label.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.ContainsOperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.DecimalOperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.EditableOperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.RegexOperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.SizeOperatorValidator;
import com.eviware.soapui.model.conditionalMatching.validator.impl.UneditableOperatorValidator;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Optional;
import java.util.stream.Collectors;

public enum Operator {
    EQUALS("Equals", false, EditableOperatorValidator.getInstance()),
    NOT_EQUALS("Does not Equal", false, EditableOperatorValidator.getInstance()),
    EQUALS_ONE_OF("Equals (One of)", false, ContainsOperatorValidator.getInstance()),
    EQUALS_NONE_OF("Equals (None of)", false, ContainsOperatorValidator.getInstance()),
    CONTAINS("Contains", false, ContainsOperatorValidator.getInstance()),
    GREATER_THAN("Greater Than", false, DecimalOperatorValidator.getInstance()),
    GREATER_THAN_OR_EQUAL_TO("Greater Than Or Equal To", false, DecimalOperatorValidator.getInstance()),
    LESS_THAN("Less Than", false, DecimalOperatorValidator.getInstance()),
    LESS_THAN_OR_EQUAL_TO("Less Than Or Equal To", false, DecimalOperatorValidator.getInstance()),
    IS_EMPTY("Is Empty", false, UneditableOperatorValidator.getInstance()),
    IS_NOT_EMPTY("Is Not Empty", false, UneditableOperatorValidator.getInstance()),
    DOES_NOT_CONTAIN("Does Not Contain", false, ContainsOperatorValidator.getInstance()),
    EXISTS("Exists", false, UneditableOperatorValidator.getInstance()),
    /**
     * Shares the label of EXISTS, so toString and toConfigurationName give the same text for both;
     * only name() or isSignatureOperator tells them apart.
     */
    SIGNATURE_EXISTS("Exists", true, UneditableOperatorValidator.getInstance()),
    REGEXP("RegEx", false, RegexOperatorValidator.getInstance()),
    SIZE_OF("Size of", true, SizeOperatorValidator.getInstance());


    /**
     * EnumSet iterates in declaration order, so this holds all sixteen constants in that order,
     * signature operators included.
     */
    public static final Operator[] VALID_OPERATORS = EnumSet.allOf(Operator.class).toArray(Operator[]::new);

    private final String operator;

    private final OperatorValidator validator;
    private final boolean isSignatureOperator ;

    Operator(String operator, boolean isSignatureOperator, OperatorValidator validator) {
        this.operator = operator;
        this.isSignatureOperator = isSignatureOperator;
        this.validator = validator;
    }

    /**
     * Matches the constant name exactly and case-sensitively: "GREATER_THAN" is found, the label
     * "Greater Than" is not, and null or unknown input gives an empty result.
     */
    public static Optional<Operator> fromString(String value) {
        return EnumSet.allOf(Operator.class).stream()
                .filter(operator -> operator.name().equals(value))
                .findAny();
    }

    public String getOperator() {
        return operator;
    }

    public OperatorValidator getValidator() {
        return validator;
    }

    public boolean isSignatureOperator() {
        return isSignatureOperator;
    }

    @Override
    public String toString() {
        return getOperator();
    }

    /**
     * Splits the label on runs of spaces, upper-cases each word and joins with underscores, so
     * "Greater Than Or Equal To" becomes "GREATER_THAN_OR_EQUAL_TO". The result need not equal the
     * constant name: "Does not Equal" gives "DOES_NOT_EQUAL" for NOT_EQUALS, so fromString cannot
     * read it back.
     */
    public String toConfigurationName() {
        return Arrays.stream(operator.split(" +"))
                .map(String::toUpperCase)
                .collect(Collectors.joining("_"));
    }
}
