/*
 * Pairs a loaded value, which may be absent, with the messages collected while loading it.
 * getValue wraps a null value as an empty Optional; the message list is returned as it was given.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import java.util.List;
import java.util.Optional;

/**
 * A loaded value, if any, with the problems met while loading it.
 */
public class ValueWithMessage<T> {
    private final T value;
    private final List<String> message;

    public ValueWithMessage(T value, List<String> message) {
        this.value = value;
        this.message = message;
    }

    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }

    public List<String> getMessage() {
        return message;
    }
}
