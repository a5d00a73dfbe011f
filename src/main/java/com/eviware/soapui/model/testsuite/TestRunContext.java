package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

/**
 * The named values a run shares between its steps.
 */
public interface TestRunContext extends PropertyExpansionContext {
}
