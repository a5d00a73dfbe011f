/*
 * Maps the unit symbols used in a date delta to their units.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import java.util.Arrays;
import java.util.Optional;

/**
 * The units of a date delta such as "2D-3H": days, hours, minutes, seconds, milliseconds.
 */
public enum DateDelta {
    DAY("D"),
    HOUR("H"),
    MINUTE("M"),
    SECOND("S"),
    MILLISECOND("Ms");

    private final String symbol;

    DateDelta(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The lookup is exact and case-sensitive, so "Ms" gives MILLISECOND while "ms" or "m" give
     * empty.
     */
    public static Optional<DateDelta> fromSymbol(String symbol) {
        return Arrays.stream(values()).filter(delta -> delta.symbol.equals(symbol)).findFirst();
    }
}
