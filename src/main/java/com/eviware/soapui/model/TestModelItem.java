/*
 * Adds a name setter to the read-only ModelItem view.
 */
package com.eviware.soapui.model;

/**
 * A model item that takes part in test and virtual service runs.
 */
public interface TestModelItem extends ModelItem {

    void setName(String name);
}
