/*
 * Holds one shared map from assertion id to factory, which is filled with the Chai factory when
 * the class loads and can be extended through addAssertion. Building an assertion looks up the
 * factory by the config's type, which is matched against factory ids.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.ChaiAssertion;
import com.eviware.soapui.model.testsuite.Assertable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The assertion types, by their id, in the order they were registered.
 */
public final class TestAssertionRegistry {
    /**
     * Created eagerly when the class loads, so the constructor's registration is complete before
     * getInstance can return.
     */
    private static final TestAssertionRegistry instance = new TestAssertionRegistry();

    /**
     * Insertion-ordered, so getFactories lists types in registration order; adding an id again
     * replaces its factory but keeps its first position.
     */
    private final Map<String, AbstractTestAssertionFactory> factories = new LinkedHashMap<>();

    private TestAssertionRegistry() {
        addAssertion(new ChaiAssertion.Factory());
    }

    public static TestAssertionRegistry getInstance() {
        return instance;
    }

    public synchronized void addAssertion(AbstractTestAssertionFactory factory) {
        factories.put(factory.getAssertionId(), factory);
    }

    public synchronized List<AbstractTestAssertionFactory> getFactories() {
        // Returns a copy, so callers can iterate over it while other threads register factories.
        return new ArrayList<>(factories.values());
    }

    public synchronized AbstractTestAssertionFactory getFactory(String type) {
        return factories.get(type);
    }

    /**
     * Null for a type no factory is registered for.
     */
    public WsdlMessageAssertion buildAssertion(TestAssertionConfig config, Assertable assertable) {
        // Only the lookup holds the lock; building the assertion runs outside it.
        AbstractTestAssertionFactory factory = getFactory(config.getType());
        return factory == null ? null : factory.buildAssertion(config, assertable);
    }
}
