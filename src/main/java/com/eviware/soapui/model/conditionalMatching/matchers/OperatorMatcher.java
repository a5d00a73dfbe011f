/*
 * Evaluates one condition: isRequestValueMatchedWithValidValue maps the stored operator onto
 * Operator, picks a strategy for each operator and leaves value comparison to isSame, which
 * applies the type rules. Util decides whether the condition's type is an array type, which
 * changes how "contains" and the candidate list work. Non-numbers and patterns that don't compile
 * make a test fail rather than throw.
 */
package com.eviware.soapui.model.conditionalMatching.matchers;

import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.eviware.soapui.model.conditionalMatching.services.Util;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks the values of a request item or header against a condition. Values compare as numbers
 * for numeric types, without case for booleans, and as text (with or without case) otherwise.
 * A single valid value of a scalar type lists the candidates of "one of" and "none of",
 * separated by commas. A condition without operator only asks for the item to exist.
 */
@Singleton
public class OperatorMatcher {

    public boolean isRequestValueMatchedWithValidValue(List<String> requestValues, ConditionalMatchOperatorConfig.Enum operator,
                                                       List<String> validValues, boolean isCaseSensitive,
                                                       ConditionalMatchValueTypeConfig.Enum valueType) {
        // A null operator means EXISTS; otherwise the stored operator's name must match an
        // Operator constant, or Enum.valueOf throws IllegalArgumentException.
        Operator condition = operator == null ? Operator.EXISTS : Operator.valueOf(operator.toString());
        // Single-value operators read only the first valid value, and use "" when there is none.
        String validValue = validValues.isEmpty() ? "" : validValues.get(0);
        boolean arrayType = Util.isArrayType(valueType, validValues.size());
        // A scalar condition with exactly one value is split on commas and trimmed, so "a, b ,c"
        // gives a, b and c; array conditions keep their values as they are.
        List<String> candidates = !arrayType && validValues.size() == 1
                ? Arrays.stream(validValue.split(",")).map(String::trim).toList() : validValues;
        return switch (condition) {
            case EXISTS, SIGNATURE_EXISTS -> true;
            case IS_EMPTY -> isEmpty(requestValues);
            case IS_NOT_EMPTY -> !isEmpty(requestValues);
            case EQUALS -> areEqual(requestValues, validValues, isCaseSensitive, valueType);
            case NOT_EQUALS -> !areEqual(requestValues, validValues, isCaseSensitive, valueType);
            // Needs at least one request value, and every request value must equal some candidate.
            case EQUALS_ONE_OF -> !requestValues.isEmpty() && requestValues.stream()
                    .allMatch(value -> candidates.stream().anyMatch(candidate -> isSame(value, candidate, isCaseSensitive, valueType)));
            // No request values at all passes.
            case EQUALS_NONE_OF -> requestValues.stream()
                    .noneMatch(value -> candidates.stream().anyMatch(candidate -> isSame(value, candidate, isCaseSensitive, valueType)));
            case CONTAINS -> contains(requestValues, validValues, arrayType, isCaseSensitive, valueType);
            case DOES_NOT_CONTAIN -> !contains(requestValues, validValues, arrayType, isCaseSensitive, valueType);
            case GREATER_THAN -> compare(requestValues, validValue, result -> result > 0);
            case GREATER_THAN_OR_EQUAL_TO -> compare(requestValues, validValue, result -> result >= 0);
            case LESS_THAN -> compare(requestValues, validValue, result -> result < 0);
            case LESS_THAN_OR_EQUAL_TO -> compare(requestValues, validValue, result -> result <= 0);
            case REGEXP -> matchesRegex(requestValues, validValue, isCaseSensitive);
            // Counts request values, not characters: three values match "3" or "[*,*,*]".
            case SIZE_OF -> String.valueOf(requestValues.size()).equals(sizeOf(validValue));
        };
    }

    private static boolean isEmpty(List<String> requestValues) {
        // An empty list counts as empty, as does a list of empty strings.
        return requestValues.stream().allMatch(String::isEmpty);
    }

    private static boolean areEqual(List<String> requestValues, List<String> validValues, boolean isCaseSensitive,
                                    ConditionalMatchValueTypeConfig.Enum valueType) {
        // Order matters: ["1","2"] doesn't equal ["2","1"].
        if (requestValues.size() != validValues.size()) {
            return false;
        }
        for (int i = 0; i < requestValues.size(); i++) {
            if (!isSame(requestValues.get(i), validValues.get(i), isCaseSensitive, valueType)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(List<String> requestValues, List<String> validValues, boolean arrayType, boolean isCaseSensitive,
                                    ConditionalMatchValueTypeConfig.Enum valueType) {
        if (arrayType) {
            // Array form: every valid value must appear somewhere among the request values, in any
            // order.
            return validValues.stream().allMatch(valid -> requestValues.stream().anyMatch(value -> isSame(value, valid, isCaseSensitive, valueType)));
        }
        // Scalar form: a substring test on the first valid value only, with no type handling; an
        // empty valid value is found in every request value.
        String part = validValues.isEmpty() ? "" : validValues.get(0);
        return requestValues.stream().anyMatch(value -> isCaseSensitive ? value.contains(part)
                : value.toLowerCase().contains(part.toLowerCase()));
    }

    private static boolean isSame(String value, String validValue, boolean isCaseSensitive, ConditionalMatchValueTypeConfig.Enum valueType) {
        // Numbers compare by value, so "1.0" equals "1", and a non-number equals nothing, not even
        // itself.
        if (valueType == ConditionalMatchValueTypeConfig.NUMBER || valueType == ConditionalMatchValueTypeConfig.ARRAY_NUMBER) {
            BigDecimal number = toNumber(value);
            BigDecimal validNumber = toNumber(validValue);
            return number != null && validNumber != null && number.compareTo(validNumber) == 0;
        }
        // Booleans ignore case whatever the flag says, so "TRUE" equals "true".
        if (valueType == ConditionalMatchValueTypeConfig.BOOLEAN || valueType == ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN
                || !isCaseSensitive) {
            return value.equalsIgnoreCase(validValue);
        }
        return value.equals(validValue);
    }

    private static boolean compare(List<String> requestValues, String validValue, IntPredicate test) {
        BigDecimal validNumber = toNumber(validValue);
        // A non-numeric limit or an empty request list fails; otherwise every value must be a
        // number that passes the test, so GREATER_THAN "5" holds for 6 and 7 but not for 6 and
        // "x".
        return validNumber != null && !requestValues.isEmpty() && requestValues.stream().allMatch(value -> {
            BigDecimal number = toNumber(value);
            return number != null && test.test(number.compareTo(validNumber));
        });
    }

    private static boolean matchesRegex(List<String> requestValues, String regex, boolean isCaseSensitive) {
        try {
            // matches() needs the pattern to cover the whole value: "b" fails on "ab", while ".*b"
            // passes.
            Pattern pattern = Pattern.compile(regex, isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
            return !requestValues.isEmpty() && requestValues.stream().allMatch(value -> pattern.matcher(value).matches());
        } catch (PatternSyntaxException e) {
            // A pattern that doesn't compile matches nothing.
            return false;
        }
    }

    /**
     * "3", or "[*,*,*]" as a signature writes it, both give 3.
     */
    private static String sizeOf(String validValue) {
        String size = validValue.trim();
        if (size.startsWith("[") && size.endsWith("]")) {
            String items = size.substring(1, size.length() - 1).trim();
            // "[]" gives 0 rather than the 1 that splitting an empty string would give.
            return String.valueOf(items.isEmpty() ? 0 : items.split(",").length);
        }
        // Any other text passes through trimmed and is compared as text, so "03" matches no count.
        return size;
    }

    private static BigDecimal toNumber(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
