/*
 * Keeps runnable assertions matched to a list of assertion elements that it shares with the owning
 * step's config and edits in place. The constructor builds an assertion for each existing element
 * through the registry. addAssertion creates a new element through the supplier and builds its
 * assertion, and removeAssertion drops both the assertion and its element. assertResponse runs
 * every assertion over one exchange, gathers their messages and stores the overall status that
 * getAssertionStatus reports afterwards.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.AbstractTestAssertionFactory;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.Assertable.AssertionStatus;
import com.eviware.soapui.model.testsuite.AssertionError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The assertions of an assertable step, built from the assertion elements of its config. An
 * assertion of a type no factory is registered for stays in the config but does not run.
 */
public class AssertionsSupport {
    private final Assertable assertable;
    private final List<TestAssertionConfig> configs;
    private final Supplier<TestAssertionConfig> newConfig;
    /**
     * Copy-on-write, so a check that iterates the assertions works on a snapshot and is not
     * disturbed by an add or remove made meanwhile; each change copies the whole list.
     */
    private final List<WsdlMessageAssertion> assertions = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a status written by the thread that ran the last check is seen by threads
     * reading it.
     */
    private volatile AssertionStatus status = AssertionStatus.UNKNOWN;

    /**
     * @param configs the config's live list of assertion elements
     * @param newConfig adds a new assertion element to the config
     */
    public AssertionsSupport(Assertable assertable, List<TestAssertionConfig> configs,
            Supplier<TestAssertionConfig> newConfig) {
        this.assertable = assertable;
        this.configs = configs;
        this.newConfig = newConfig;
        for (TestAssertionConfig config : configs) {
            WsdlMessageAssertion assertion = TestAssertionRegistry.getInstance().buildAssertion(config, assertable);
            // A null build leaves the element in configs with no assertion, so the two lists can
            // differ in length and their indexes need not line up.
            if (assertion != null) {
                assertions.add(assertion);
            }
        }
    }

    public List<WsdlMessageAssertion> getAssertionList() {
        return List.copyOf(assertions);
    }

    public WsdlMessageAssertion addAssertion(String type) {
        AbstractTestAssertionFactory factory = TestAssertionRegistry.getInstance().getFactory(type);
        // An unknown type returns null before any element is created, so the config is left
        // unchanged.
        if (factory == null) {
            return null;
        }
        TestAssertionConfig config = newConfig.get();
        config.setType(type);
        config.setId(UUID.randomUUID().toString());
        String name = factory.getAssertionLabel();
        // Starts from the bare label and tries numbered ones from 2 up: with "Contains" and
        // "Contains 2" taken, the loop moves to "Contains 2", then to "Contains 3" and stops. Only
        // names of built assertions are checked.
        for (int i = 2; names().contains(name); i++) {
            name = factory.getAssertionLabel() + " " + i;
        }
        config.setName(name);
        WsdlMessageAssertion assertion = factory.buildAssertion(config, assertable);
        assertions.add(assertion);
        return assertion;
    }

    private List<String> names() {
        return assertions.stream().map(WsdlMessageAssertion::getName).toList();
    }

    public void removeAssertion(WsdlMessageAssertion assertion) {
        assertions.remove(assertion);
        for (int i = 0; i < configs.size(); i++) {
            // Identity comparison finds the assertion's own element object; only the first match
            // is removed, and with no match the config is left as it is.
            if (configs.get(i) == assertion.getConfig()) {
                configs.remove(i);
                return;
            }
        }
    }

    /**
     * VALID when every assertion holds, FAILED when one does not; UNKNOWN before the first check.
     */
    public AssertionStatus getAssertionStatus() {
        return status;
    }

    /**
     * Checks the exchange with every assertion; returns the errors found, each with its assertion's
     * name.
     */
    public List<String> assertResponse(MessageExchange messageExchange, SubmitContext context) {
        List<String> errors = new ArrayList<>();
        for (WsdlMessageAssertion assertion : assertions) {
            if (assertion.assertResponse(messageExchange, context) == AssertionStatus.FAILED) {
                for (AssertionError error : assertion.getErrors()) {
                    errors.add("[" + assertion.getName() + "] " + error.getMessage());
                }
            }
        }
        // With no assertions nothing is collected, so the status becomes VALID.
        status = errors.isEmpty() ? AssertionStatus.VALID : AssertionStatus.FAILED;
        return errors;
    }
}
