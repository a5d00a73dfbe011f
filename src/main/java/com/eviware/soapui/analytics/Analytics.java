/*
 * A static-only helper: the private constructor prevents instances, and trackAction writes the
 * action and its parameters as a single debug line.
 */
package com.eviware.soapui.analytics;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics only logs the actions it is told of.
 */
public final class Analytics {
    private static final Logger log = LoggerFactory.getLogger(Analytics.class);

    private Analytics() {
    }

    /**
     * The parameters are name and value pairs.
     */
    public static void trackAction(ReadyApiActions action, String... parameters) {
        // The parameters are printed as one bracketed list, so the pair a, 1 appears as [a, 1];
        // nothing shows unless debug logging is on.
        log.debug("Analytics action: {} {}", action, Arrays.toString(parameters));
    }
}
