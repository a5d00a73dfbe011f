/*
 * One callback, updateView, taking no arguments and returning nothing.
 */
package com.eviware.soapui.impl.rest.actions.support.specification;

/**
 * Shows a service's specification; told when the definition has changed.
 */
public interface SpecificationListener {

    void updateView();
}
