/*
 * Every callback has an empty default body, so a listener overrides only the events it needs.
 * Operations, requests and REST methods each have add and remove events, and operations also have
 * an update event.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.impl.rest.RestMethod;

/**
 * Hears of changes within an API. For REST APIs the operations are the resources, at any depth.
 */
public interface InterfaceListener {

    default void operationAdded(Operation operation) {
    }

    default void operationUpdated(Operation operation) {
    }

    default void operationRemoved(Operation operation) {
    }

    default void requestAdded(Request request) {
    }

    default void requestRemoved(Request request) {
    }

    default void methodAdded(RestMethod method) {
    }

    default void methodRemoved(RestMethod method) {
    }
}
