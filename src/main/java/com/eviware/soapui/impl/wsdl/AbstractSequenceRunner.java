package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the children of an item (the suites of a project, the cases of a suite) one after the other
 * on the calling thread. The run fails when a child's run fails; cancelling cancels the running
 * child and skips the rest.
 */
public abstract class AbstractSequenceRunner<C extends ModelItem, R extends TestRunner> implements TestRunner {
    protected final WsdlRunContext runContext;
    private final List<R> results = new ArrayList<>();
    private final String childKind;
    private volatile Status status = Status.INITIALIZED;
    private volatile String reason;
    private volatile R current;

    protected AbstractSequenceRunner(ModelItem runItem, String childKind) {
        runContext = new WsdlRunContext(runItem);
        this.childKind = childKind;
    }

    protected abstract List<? extends C> getChildren();

    protected abstract void beforeRun();

    /**
     * Tells the listeners of the child's start, runs it to its end and returns its runner.
     */
    protected abstract R runChild(C child);

    protected abstract void afterChild(R childRunner);

    protected abstract void afterRun();

    public void run() {
        status = Status.RUNNING;
        beforeRun();
        for (C child : getChildren()) {
            if (status != Status.RUNNING) {
                break;
            }
            R childRunner = runChild(child);
            results.add(childRunner);
            if (childRunner.getStatus() == Status.FAILED && reason == null) {
                reason = childKind + " [" + child.getName() + "] failed";
            }
            afterChild(childRunner);
        }
        current = null;
        if (status == Status.RUNNING) {
            status = reason == null ? Status.FINISHED : Status.FAILED;
        }
        afterRun();
    }

    /**
     * Called by runChild with the child's runner before it starts, so that cancel reaches it.
     */
    protected R running(R childRunner) {
        current = childRunner;
        return childRunner;
    }

    /**
     * The runs of the children so far, in run order.
     */
    public List<R> getResults() {
        return results;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    @Override
    public synchronized void cancel(String reason) {
        if (status == Status.RUNNING) {
            status = Status.CANCELED;
            this.reason = reason;
            R runner = current;
            if (runner != null) {
                runner.cancel(reason);
            }
        }
    }

    @Override
    public String getReason() {
        return reason;
    }
}
