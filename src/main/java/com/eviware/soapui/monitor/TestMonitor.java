/*
 * Keeps a concurrent set of the model items whose tests are running, filled by testStarted and
 * emptied by testStopped. It answers whether a test case has a running security test by scanning
 * that set.
 */
package com.eviware.soapui.monitor;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.security.SecurityTest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items whose tests are running, as UISupport is told of their start and stop.
 */
public class TestMonitor {
    /**
     * A concurrent key set, so starts, stops and queries may come from different threads. Starting
     * an item twice keeps one entry, and one stop removes it.
     */
    private final Set<ModelItem> running = ConcurrentHashMap.newKeySet();

    public void testStarted(ModelItem modelItem) {
        running.add(modelItem);
    }

    public void testStopped(ModelItem modelItem) {
        running.remove(modelItem);
    }

    /**
     * Always false: the program has no load tests.
     */
    public boolean hasRunningLoadTest(TestCase testCase) {
        return false;
    }

    public boolean hasRunningSecurityTest(TestCase testCase) {
        // Matches the security test's case by identity and scans every running item, so the cost
        // grows with the number of tests running.
        return running.stream().anyMatch(item -> item instanceof SecurityTest securityTest
                && securityTest.getTestCase() == testCase);
    }
}
