/*
 * Base for virtual services, keeping thread-safe run listeners and a bounded log of recent
 * exchanges. addMockResult appends the newest result, drops the oldest until the log fits the
 * transaction log limit, which it reads from settings on each call, and then notifies every
 * listener. getMockResults returns a snapshot copy, and getLastMockResult returns the newest
 * entry. Subclasses supply the operations, the analytics type and the test step; initAssertions
 * and resolve are empty hooks.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunListener;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.resolver.ResolveContext;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A virtual service: its run listeners and the log of its last exchanges, as many as the
 * transaction log preference keeps.
 */
public abstract class AbstractMockService<MockOperationType extends MockOperation, MockServiceConfigType extends ModelItemConfig, MockDispatcherType>
        extends AbstractWsdlModelItem<MockServiceConfigType> {
    private final List<MockRunListener> mockRunListeners = new CopyOnWriteArrayList<>();
    /**
     * A concurrent deque, so exchanges can be added and read from several threads; it is ordered
     * oldest first.
     */
    private final Deque<MockResult> mockResults = new ConcurrentLinkedDeque<>();

    protected AbstractMockService(MockServiceConfigType config, ModelItem parent, String icon) {
        super(config, parent, icon);
    }

    protected void initAssertions(MockServiceConfigType config) {
    }

    public abstract List<MockOperationType> getMockOperationList();

    public abstract String getAnalyticsTypeString();

    public abstract TestStep getTestStep();

    public void resolve(ResolveContext<?> context) {
    }

    public void addMockRunListener(MockRunListener listener) {
        mockRunListeners.add(listener);
    }

    public void removeMockRunListener(MockRunListener listener) {
        mockRunListeners.remove(listener);
    }

    public List<MockRunListener> getMockRunListeners() {
        return mockRunListeners;
    }

    /**
     * Logs the exchange, dropping the oldest beyond the limit, and tells the run listeners.
     */
    public void addMockResult(MockResult result) {
        mockResults.addLast(result);
        // The limit is read each time, so a changed preference applies from the next exchange on.
        long limit = ApplicationEnvironment.getSettings().getLong(VirtTransactionLogPrefs.LIMIT, VirtTransactionLogPrefs.DEFAULT_LIMIT);
        // A negative limit counts as 0, which drops every entry including the one just added; with
        // a limit of 3 and four entries, the first one is polled.
        while (mockResults.size() > Math.max(limit, 0)) {
            mockResults.pollFirst();
        }
        // Listeners are told about the result even when it was trimmed away at once.
        mockRunListeners.forEach(listener -> listener.onMockResult(result));
    }

    public List<MockResult> getMockResults() {
        // A copy, so callers can iterate over it while new exchanges arrive.
        return new ArrayList<>(mockResults);
    }

    public MockResult getLastMockResult() {
        return mockResults.peekLast();
    }
}
