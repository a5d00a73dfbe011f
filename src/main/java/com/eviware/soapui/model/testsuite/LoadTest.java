package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;

/**
 * A load test, known here by its icon only: load tests run in a separate engine.
 */
public interface LoadTest extends ModelItem {
}
