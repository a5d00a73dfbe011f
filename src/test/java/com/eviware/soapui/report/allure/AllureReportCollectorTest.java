/*
 * Checks when the Allure collector writes result files. Each test resets the collector, registers
 * it as a run listener, runs test cases or a whole project, and then lists the files in the
 * collector's data directory. The results helper keeps only names ending in "-result.json", one
 * per reported test case, named by the test case id. The collector is released after every test.
 */
package com.eviware.soapui.report.allure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TempHome.class)
class AllureReportCollectorTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own collector.
     */
    private final AllureReportCollector collector = new AllureReportCollector();

    @AfterEach
    void release() {
        collector.release();
    }

    private String[] results() {
        return new File(collector.getAllureDataDirectory()).list((dir, name) -> name.endsWith("-result.json"));
    }

    @Test
    void aRunStartedByAnotherTestCaseIsNotReported() {
        WsdlProject project = TestModels.project("assert true", "assert true");
        List<WsdlTestCase> testCases = project.getTestSuiteList().get(0).getTestCaseList();
        collector.reset();
        testCases.forEach(testCase -> testCase.addTestRunListener(collector));
        StringToObjectMap calledBy = new StringToObjectMap();
        // This context key marks the first run as started by another runner. Only the second test
        // case's file, named after its id, may appear.
        calledBy.put("#CallingTestCaseRunner#", "outer runner");

        testCases.get(0).run(calledBy, false);
        testCases.get(1).run(new StringToObjectMap(), false);

        assertArrayEquals(new String[] {testCases.get(1).getId() + "-result.json"}, results());
    }

    @Test
    void withAllureReportsOffARunWritesNothing() {
        // Allure reports are switched off before the run, so even the failing "assert false" case
        // must leave no file.
        ApplicationEnvironment.getSettings().setBoolean("Enable Allure Reports", false);
        WsdlProject project = TestModels.project("assert true", "assert false");
        collector.reset();
        project.addProjectRunListener(collector);

        // The project runner is called directly on the test thread, so the directory is checked
        // after the run.
        new WsdlProjectRunner(project, null).run();

        // The data directory must exist for list() to return an array, and it must contain no
        // files at all.
        assertEquals(0, new File(collector.getAllureDataDirectory()).list().length);
    }
}
