/*
 * Holds one shared list of step factories, registered in the constructor and sorted again by
 * getOrder after every addFactory; all access synchronizes on the single instance, so lookups and
 * listings never see a half-sorted list.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.impl.rpc.XmlRpcTestStepFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The step types, by their type name; getFactories lists them by order.
 */
public class WsdlTestStepRegistry {
    private static final WsdlTestStepRegistry instance = new WsdlTestStepRegistry();

    private final List<WsdlTestStepFactory> factories = new ArrayList<>();

    /**
     * Registration order does not decide listing order; the sort does, and List.sort is stable, so
     * factories with equal order stay in the order they were added.
     */
    private WsdlTestStepRegistry() {
        addFactory(new GroovyScriptStepFactory());
        addFactory(new FTPTestStepFactory());
        addFactory(new WebhookTestStepFactory());
        addFactory(new RestRequestStepFactory());
        addFactory(new WsdlTestRequestStepFactory());
        addFactory(new GraphQLTestRequestStepFactory());
        addFactory(new XmlRpcTestStepFactory());
        addFactory(new JMSTestStepFactory());
    }

    public static WsdlTestStepRegistry getInstance() {
        return instance;
    }

    public synchronized List<WsdlTestStepFactory> getFactories() {
        // A copy, so callers can't reorder or change the registered list through it.
        return new ArrayList<>(factories);
    }

    public synchronized WsdlTestStepFactory getFactory(String type) {
        // Linear scan in sorted order; an unknown or null type gives null, and if two factories
        // share a type the one with the lower order wins.
        for (WsdlTestStepFactory factory : factories) {
            if (factory.getType().equals(type)) {
                return factory;
            }
        }
        return null;
    }

    public synchronized void addFactory(WsdlTestStepFactory factory) {
        factories.add(factory);
        factories.sort(Comparator.comparingInt(WsdlTestStepFactory::getOrder));
    }
}
