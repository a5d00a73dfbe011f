/*
 * Read-only view of a loaded API definition: its root URL and the contents of its documents, keyed
 * by URL.
 */
package com.eviware.soapui.impl.support.definition;

import com.eviware.soapui.model.iface.Interface;

import java.util.Map;

/**
 * A loaded API definition: the documents it is made of, by URL, the root document first.
 */
public interface InterfaceDefinition<T extends Interface<?>> {

    String getUrl();

    Map<String, String> getParts();
}
