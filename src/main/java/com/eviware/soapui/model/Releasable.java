/*
 * One method, release, that callers invoke when they are done with the object.
 */
package com.eviware.soapui.model;

/**
 * Something that holds listeners or resources until it is released.
 */
public interface Releasable {
    void release();
}
