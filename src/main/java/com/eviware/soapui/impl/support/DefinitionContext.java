/*
 * Describes how an API's definition is found and loaded: the URL it comes from, loading the parsed
 * definition on demand, and whether it is loaded and whether it is cached.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.support.definition.InterfaceDefinition;
import com.eviware.soapui.model.iface.Interface;

/**
 * Where the definition of an API comes from, and the definition once loaded.
 */
public interface DefinitionContext<T extends Interface<?>> {

    String getUrl();

    /**
     * Loads the definition on first use.
     */
    InterfaceDefinition<T> getInterfaceDefinition() throws Exception;

    /**
     * Loads the definition; false, and the error logged, when it cannot be loaded.
     */
    boolean load();

    boolean isLoaded();

    boolean isCached();
}
