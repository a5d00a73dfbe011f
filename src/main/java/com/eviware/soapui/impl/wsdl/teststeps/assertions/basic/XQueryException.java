/*
 * Unchecked wrapper for an XQuery compile or run failure, which keeps the cause's message as its
 * own.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions.basic;

/**
 * An XQuery that could not be compiled or run.
 */
public class XQueryException extends RuntimeException {

    public XQueryException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
