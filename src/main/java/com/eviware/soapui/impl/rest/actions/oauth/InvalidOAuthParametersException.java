/*
 * Thrown by OAuth2ClientFacade when a needed profile setting is empty or the flow is unsupported.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

/**
 * A profile lacks what its flow needs; the message names it.
 */
public class InvalidOAuthParametersException extends Exception {
    public InvalidOAuthParametersException(String message) {
        super(message);
    }
}
