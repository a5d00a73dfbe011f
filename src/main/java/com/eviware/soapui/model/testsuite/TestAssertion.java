package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

/**
 * An assertion as a model item, known here by its icon only.
 */
public interface TestAssertion extends ModelItem {
}
