/*
 * Turns a rejected promise's value into the text of an exception.
 */
package com.welvitro.readyapi.js;

import java.util.Map;

/**
 * A promise rejected in a page script: the message is the rejection's message, or the rejection
 * itself when it has none.
 */
public class AsyncApiParserException extends Exception {

    public AsyncApiParserException(Object error) {
        // A map whose message is bad gives bad. A map without a message, or any other value, gives
        // its string form, and null gives the text null.
        super(String.valueOf(error instanceof Map<?, ?> map && map.get("message") != null ? map.get("message") : error));
    }
}
