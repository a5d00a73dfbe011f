/*
 * Holds the one button kind, CANCEL, that an action may be bound to.
 */
package com.eviware.soapui.impl.wsdl.actions;

/**
 * Kinds of dialog buttons an action can be bound to, stored under the "buttonActionName" key.
 */
public interface ButtonAction {

    enum TYPE {
        CANCEL
    }
}
