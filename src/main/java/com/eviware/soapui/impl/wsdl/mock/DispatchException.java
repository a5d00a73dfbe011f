/*
 * Checked exception carrying the message and the underlying cause of a failed answer.
 */
package com.eviware.soapui.impl.wsdl.mock;

/**
 * A virtual service request could not be answered.
 */
public class DispatchException extends Exception {

    public DispatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
