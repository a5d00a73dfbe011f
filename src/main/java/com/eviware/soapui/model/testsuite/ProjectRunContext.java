/*
 * The run context handed to project run listeners, next to the project runner.
 */
package com.eviware.soapui.model.testsuite;

public interface ProjectRunContext extends TestRunContext {
}
