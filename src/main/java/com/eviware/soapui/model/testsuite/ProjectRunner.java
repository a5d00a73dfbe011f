/*
 * A test runner for a whole project; getProject gives the project being run.
 */
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.project.Project;

public interface ProjectRunner extends TestRunner {

    Project getProject();
}
