/*
 * Contract for finding, in a request body, the field that holds the date magic dates count from,
 * and for reading that field's value.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates;

import java.util.Optional;

/**
 * Finds the date field of a request that magic dates count from.
 */
public interface MagicDatesPathFinder {

    Optional<String> findPath(String request);

    Optional<String> findValue(String request, String path);
}
