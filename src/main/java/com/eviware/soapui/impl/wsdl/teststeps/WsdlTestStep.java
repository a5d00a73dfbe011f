/*
 * Gives every test step its owning test case, the lifecycle hooks a test case run calls, and a
 * list of test property listeners that subclasses notify. The base step has no properties, needs
 * no interfaces, cannot be cancelled, and does nothing in afterLoad, release, prepare and finish;
 * subclasses override what they need. Whether a step is disabled is read from its config on each
 * call, so a config swapped in by resetConfigOnMove takes effect at once.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestPropertyListener;
import com.eviware.soapui.model.testsuite.TestStep;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A step of a test case; its type-specific settings are in the config's config element. It has no
 * properties unless a subclass gives some.
 */
public abstract class WsdlTestStep extends AbstractWsdlModelItem<TestStepConfig> implements TestStep, TestPropertyHolder {
    private final WsdlTestCase testCase;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fired;
     * fireTestPropertyEvent iterates over the snapshot taken when it starts.
     */
    private final List<TestPropertyListener> testPropertyListeners = new CopyOnWriteArrayList<>();

    protected WsdlTestStep(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor, boolean forLoadTest) {
        // The test case is both the parent handed to the base model item and the value getTestCase
        // returns.
        super(config, testCase, null);
        this.testCase = testCase;
    }

    @Override
    public WsdlTestCase getTestCase() {
        return testCase;
    }

    @Override
    public List<TestProperty> getPropertyList() {
        return List.of();
    }

    public void addTestPropertyListener(TestPropertyListener listener) {
        testPropertyListeners.add(listener);
    }

    public void removeTestPropertyListener(TestPropertyListener listener) {
        testPropertyListeners.remove(listener);
    }

    /**
     * Calls the event once per registered listener, in registration order; a listener that throws
     * stops the remaining ones from being called.
     */
    protected void fireTestPropertyEvent(Consumer<TestPropertyListener> event) {
        testPropertyListeners.forEach(event);
    }

    /**
     * The APIs whose operations the step calls.
     */
    public Collection<Interface> getRequiredInterfaces() {
        return List.of();
    }

    /**
     * Called once the test case has built all its steps.
     */
    public void afterLoad() {
    }

    /**
     * Called when the step leaves its test case.
     */
    public void release() {
    }

    public boolean isDisabled() {
        // Read from the current config, so it follows both edits to the flag and a config replaced
        // by resetConfigOnMove.
        return getConfig().getDisabled();
    }

    /**
     * Called for every enabled step of a test case before its first step runs.
     */
    public void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception {
    }

    /**
     * Called for every enabled step of a test case after its run, however it ended.
     */
    public void finish(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
    }

    /**
     * Moves the step onto the config element it has in the test case it moves to.
     */
    public void resetConfigOnMove(TestStepConfig config) {
        setConfig(config);
    }

    /**
     * Asks a running step to stop; returns whether it could.
     */
    public boolean cancel() {
        // The base step has nothing running to stop, so it always reports that it could not.
        return false;
    }
}
