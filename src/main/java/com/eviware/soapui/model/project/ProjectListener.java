package com.eviware.soapui.model.project;

import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.testsuite.TestSuite;

public interface ProjectListener {

    default void testSuiteAdded(TestSuite testSuite) {
    }

    default void testSuiteRemoved(TestSuite testSuite) {
    }

    default void mockServiceRemoved(MockService mockService) {
    }
}
