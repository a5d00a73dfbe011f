/*
 * Static helpers that write info and error messages to one logger; logError without a message uses
 * the throwable's string form as the message.
 */
package com.welvitro.ready.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Logging {
    private static final Logger log = LoggerFactory.getLogger("com.welvitro.ready");

    private Logging() {
    }

    public static void log(String message) {
        log.info(message);
    }

    public static void logError(Throwable e) {
        log.error(String.valueOf(e), e);
    }

    public static void logError(Throwable e, String message) {
        log.error(message, e);
    }
}
