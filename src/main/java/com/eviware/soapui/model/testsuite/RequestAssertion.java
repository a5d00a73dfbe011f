package com.eviware.soapui.model.testsuite;

/**
 * An assertion that can check requests.
 */
public interface RequestAssertion {
}
