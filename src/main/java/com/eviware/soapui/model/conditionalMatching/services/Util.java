/*
 * Resolves stored value types: resolveType defaults a missing type to TEXT and turns a scalar type
 * into its array type when a condition has more than one value; buildValueType and isArrayType
 * build on it.
 */
package com.eviware.soapui.model.conditionalMatching.services;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;

/**
 * Value types of stored conditions: a condition with several values is an array of its type, and
 * one without a type is text.
 */
public final class Util {

    private Util() {
    }

    public static ConditionalMatchValueTypeConfig.Enum resolveType(ConditionalMatchValueTypeConfig.Enum valueType, int valueCount) {
        ConditionalMatchValueTypeConfig.Enum type = valueType == null ? ConditionalMatchValueTypeConfig.TEXT : valueType;
        // (null, 3) gives ARRAY_TEXT, (NUMBER, 1) gives NUMBER, and an array type stays as it is
        // whatever the count, even 0.
        if (valueCount <= 1 || isArray(type)) {
            return type;
        }
        if (type == ConditionalMatchValueTypeConfig.NUMBER) {
            return ConditionalMatchValueTypeConfig.ARRAY_NUMBER;
        }
        // Any type other than NUMBER or BOOLEAN, TEXT included, becomes ARRAY_TEXT.
        return type == ConditionalMatchValueTypeConfig.BOOLEAN ? ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN : ConditionalMatchValueTypeConfig.ARRAY_TEXT;
    }

    public static ConditionalMatchValueTypeConfig.Enum buildValueType(ConditionalMatchValueTypeConfig.Enum valueType, int valueCount) {
        return resolveType(valueType, valueCount);
    }

    public static boolean isArrayType(ConditionalMatchValueTypeConfig.Enum valueType, int valueCount) {
        return isArray(resolveType(valueType, valueCount));
    }

    private static boolean isArray(ConditionalMatchValueTypeConfig.Enum type) {
        return type == ConditionalMatchValueTypeConfig.ARRAY_TEXT || type == ConditionalMatchValueTypeConfig.ARRAY_NUMBER
                || type == ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN;
    }
}
