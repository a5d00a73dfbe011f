/*
 * assertResponse calls the subclass's internalAssertResponse and turns its outcome into the stored
 * status and errors. A normal return means valid, and an AssertionException supplies the errors.
 * The config is the same element object held in the owner's assertion list, which is how the owner
 * finds it again on removal.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.Assertable.AssertionStatus;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;

/**
 * An assertion of an assertable item, kept in its config; its status and errors are those of its
 * last check.
 */
public abstract class WsdlMessageAssertion {
    private final TestAssertionConfig config;
    private final Assertable assertable;
    private volatile AssertionStatus status = AssertionStatus.UNKNOWN;
    /**
     * Starts as an empty array rather than null, so callers can iterate before the first check.
     */
    private volatile AssertionError[] errors = new AssertionError[0];

    protected WsdlMessageAssertion(TestAssertionConfig config, Assertable assertable) {
        this.config = config;
        this.assertable = assertable;
    }

    public TestAssertionConfig getConfig() {
        return config;
    }

    public Assertable getAssertable() {
        return assertable;
    }

    public String getName() {
        // Read live from the config, so renaming the element renames the assertion.
        return config.getName();
    }

    public AssertionStatus getStatus() {
        return status;
    }

    public AssertionError[] getErrors() {
        // Returns the stored array itself, not a copy.
        return errors;
    }

    public AssertionStatus assertResponse(MessageExchange messageExchange, SubmitContext context) {
        try {
            internalAssertResponse(messageExchange, context);
            // Only AssertionException leads to FAILED; any other exception from the subclass
            // propagates and leaves the previous status and errors in place.
            errors = new AssertionError[0];
            status = AssertionStatus.VALID;
        } catch (AssertionException e) {
            errors = e.getErrors();
            status = AssertionStatus.FAILED;
        }
        return status;
    }

    /**
     * Subclasses report failure by throwing AssertionException with its errors; returning normally
     * counts as valid.
     */
    protected abstract void internalAssertResponse(MessageExchange messageExchange, SubmitContext context)
            throws AssertionException;

    /**
     * Opens the assertion's editor; returns whether the user applied it.
     */
    public abstract boolean configure();
}
