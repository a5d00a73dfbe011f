/*
 * Checked exception for a definition that can't be loaded, parsed or recognised, optionally
 * wrapping the cause.
 */
package com.eviware.soapui.impl.support.definition.support;

/**
 * A definition that cannot be read or is not of the kind expected.
 */
public class InvalidDefinitionException extends Exception {

    public InvalidDefinitionException(String message) {
        super(message);
    }

    public InvalidDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}
