/*
 * Adds property removal and a default expand to the expansion context. expand hands this context
 * and the text to PropertyExpander, so the submit's own properties and model item resolve ${...}
 * names.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * The context of one submit: transports and filters hand values to each other through its
 * properties, and expansions in the request resolve against it.
 */
public interface SubmitContext extends PropertyExpansionContext {

    Object removeProperty(String name);

    default String expand(String content) {
        return PropertyExpander.expandProperties(this, content);
    }
}
