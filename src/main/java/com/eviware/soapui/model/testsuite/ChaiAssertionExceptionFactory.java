/*
 * Turns the script values it receives into one AssertionException. Each value becomes text through
 * Rhino's Context.toString, and the texts are joined with newlines, so an empty list gives an
 * empty message.
 */
package com.eviware.soapui.model.testsuite;

import java.util.List;
import java.util.stream.Collectors;

import org.mozilla.javascript.Context;

/**
 * Called from Chai scripts with the errors they recorded in global.chaiErrors: one assertion error
 * lists them all, a line each.
 */
public class ChaiAssertionExceptionFactory {

    public AssertionException createChaiAssertionException(List<?> chaiErrors) {
        return new AssertionException(new AssertionError(
                chaiErrors.stream().map(Context::toString).collect(Collectors.joining("\n"))));
    }
}
