package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The JSON types a value keeps when it is written as text: the text starts with the type's
 * prefix, e.g. "#Integer#42".
 */
public enum ValueType {
    STRING("#String#"),
    BOOLEAN("#Boolean#"),
    INTEGER("#Integer#"),
    LONG("#Long#"),
    DOUBLE("#Double#"),
    BIGDECIMAL("#BigDecimal#"),
    BIGINTEGER("#BigInteger#"),
    NULL("#Null#");

    public static final Pattern PREFIX = Pattern.compile(Arrays.stream(values())
            .map(type -> Pattern.quote(type.prefix)).collect(Collectors.joining("|")));

    private final String prefix;

    ValueType(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The type whose prefix the text starts with; STRING for text without one.
     */
    public static ValueType fromString(String stringWithType) {
        return Arrays.stream(values()).filter(type -> stringWithType.startsWith(type.prefix)).findFirst().orElse(STRING);
    }
}
