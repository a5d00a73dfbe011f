/*
 * run takes a map of properties and whether to run asynchronously. Callers must check the type of
 * the object it returns.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.support.types.StringToObjectMap;

/**
 * An item that can be run as a whole; run gives what runs it (a test runner, or a virtual service's
 * runner).
 */
public interface TestRunnable {

    Object run(StringToObjectMap properties, boolean async);
}
