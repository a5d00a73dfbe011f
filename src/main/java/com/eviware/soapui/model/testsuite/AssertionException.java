/*
 * A checked exception carrying every failure an assertion found.
 */
package com.eviware.soapui.model.testsuite;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Thrown by an assertion that failed, with each failure found.
 */
public class AssertionException extends Exception {
    private final AssertionError[] errors;

    public AssertionException(AssertionError... errors) {
        // The message joins each failure's message with newlines, so errors "a" and "b" give
        // "a\nb", and no errors give an empty message.
        super(Arrays.stream(errors).map(AssertionError::getMessage).collect(Collectors.joining("\n")));
        // The array is kept as passed, and getErrors returns this same array.
        this.errors = errors;
    }

    public AssertionError[] getErrors() {
        return errors;
    }
}
