/*
 * An item checked by message assertions exposes its current status and its assertions. Assertions
 * can be added by type name and removed. STATUS_PROPERTY is built from this interface's class name
 * and keys changes of the status.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;

import java.util.List;

/**
 * An item whose responses are checked by assertions; its status is that of its last check.
 */
public interface Assertable {
    String STATUS_PROPERTY = Assertable.class.getName() + "@status";

    enum AssertionStatus {
        UNKNOWN, VALID, FAILED
    }

    AssertionStatus getAssertionStatus();

    List<WsdlMessageAssertion> getAssertionList();

    /**
     * Adds an assertion of the registered type; null for an unknown type.
     */
    WsdlMessageAssertion addAssertion(String type);

    void removeAssertion(WsdlMessageAssertion assertion);
}
