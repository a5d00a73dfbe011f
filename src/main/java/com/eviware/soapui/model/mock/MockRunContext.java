package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * The values a virtual service request is answered with.
 */
public interface MockRunContext extends PropertyExpansionContext {
}
