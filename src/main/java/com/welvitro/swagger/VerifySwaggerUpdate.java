/*
 * Compares the specification version of the current definition with that of an update and asks the
 * given predicate only when the two differ. A refusal throws CancellationException, which stops
 * the caller's update flow; equal versions pass without asking. The current definition's version
 * is read at each check, not when the object is built.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BiPredicate;

/**
 * Checks an update of a definition: a change of the specification version must be confirmed.
 */
public class VerifySwaggerUpdate {
    private final JsonSchemaBasedInterfaceDefinition<RestServiceEx> current;
    private final BiPredicate<String, String> confirmVersionChange;

    /**
     * @param confirmVersionChange asked with the old and the new version; true lets the update go on
     */
    public VerifySwaggerUpdate(JsonSchemaBasedInterfaceDefinition<RestServiceEx> current,
            BiPredicate<String, String> confirmVersionChange) {
        this.current = current;
        this.confirmVersionChange = confirmVersionChange;
    }

    /**
     * @throws CancellationException when the version change is not confirmed
     */
    public void check(JsonSchemaBasedInterfaceDefinition<RestServiceEx> updated) {
        String oldVersion = current.getSpecificationVersion();
        String newVersion = updated.getSpecificationVersion();
        // Objects.equals treats two null versions as equal, so no question is asked. A change from
        // null to a value, or from a value to null, is asked with that null passed to the
        // predicate.
        if (!Objects.equals(oldVersion, newVersion) && !confirmVersionChange.test(oldVersion, newVersion)) {
            throw new CancellationException("Update cancelled");
        }
    }
}
