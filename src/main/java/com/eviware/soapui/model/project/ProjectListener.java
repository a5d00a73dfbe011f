/*
 * Every callback has an empty default, so a listener overrides only the project events it needs.
 * Test suites and virtual services have add and remove events, and APIs have add, remove and
 * update events.
 */
package com.eviware.soapui.model.project;

import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.testsuite.TestSuite;

public interface ProjectListener {

    default void testSuiteAdded(TestSuite testSuite) {
    }

    default void testSuiteRemoved(TestSuite testSuite) {
    }

    default void mockServiceAdded(MockService mockService) {
    }

    default void mockServiceRemoved(MockService mockService) {
    }

    default void interfaceAdded(Interface<?> iface) {
    }

    default void interfaceRemoved(Interface<?> iface) {
    }

    default void interfaceUpdated(Interface<?> iface) {
    }
}
