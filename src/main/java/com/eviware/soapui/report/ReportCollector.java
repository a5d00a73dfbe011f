package com.eviware.soapui.report;

import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.TestRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;

/**
 * Collects the results of a run for a report, following the project, its suites and their cases.
 */
public interface ReportCollector extends ProjectRunListener, TestSuiteRunListener, TestRunListener {
}
