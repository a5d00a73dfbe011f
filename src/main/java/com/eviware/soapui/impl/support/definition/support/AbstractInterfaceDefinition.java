/*
 * Immutable base for definitions: it keeps the root URL and a copy of the documents in the order
 * it was given them.
 */
package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.impl.support.definition.InterfaceDefinition;
import com.eviware.soapui.model.iface.Interface;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractInterfaceDefinition<T extends Interface<?>> implements InterfaceDefinition<T> {
    private final String url;
    private final Map<String, String> parts;

    protected AbstractInterfaceDefinition(String url, Map<String, String> parts) {
        this.url = url;
        // The copy keeps insertion order and cannot be changed, so later edits to the caller's map
        // never reach the definition.
        this.parts = Collections.unmodifiableMap(new LinkedHashMap<>(parts));
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParts() {
        return parts;
    }

    public String getRootContent() {
        // Null when no document is stored under the root URL.
        return parts.get(url);
    }
}
