/*
 * Holds one failure message, and toString returns the message so the error prints as plain text.
 * Within this package the name hides java.lang.AssertionError, so code here that means the JVM's
 * error must qualify it.
 */
package com.eviware.soapui.model.testsuite;

/**
 * One failure an assertion found.
 */
public class AssertionError {
    private final String message;

    public AssertionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
