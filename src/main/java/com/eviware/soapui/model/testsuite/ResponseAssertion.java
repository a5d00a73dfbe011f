package com.eviware.soapui.model.testsuite;

/**
 * An assertion that can check responses.
 */
public interface ResponseAssertion {
}
