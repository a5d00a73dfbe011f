/*
 * Keeps a step's properties in order, with a parallel list of their names, so that lookups and
 * events by name find the matching index. Subclasses add, delete, rename and move properties
 * through the protected methods, which keep both lists aligned and notify the test property
 * listeners. firePropertyValueChanged reports a value change to the model item's change listeners
 * and to the test property listeners.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A test step with properties, which expansions such as ${step name#property} read. Its test
 * property listeners hear of added, removed, renamed, moved and changed properties.
 */
public abstract class WsdlTestStepWithProperties extends WsdlTestStep {
    private final List<TestProperty> properties = new ArrayList<>();
    /**
     * names[i] is the name property i had when it was added or last passed to propertyRenamed;
     * deleteProperty and propertyRenamed search this list, which is how propertyRenamed still
     * finds a property under its old name.
     */
    private final List<String> names = new ArrayList<>();

    protected WsdlTestStepWithProperties(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor,
            boolean forLoadTest) {
        super(testCase, config, hasEditor, forLoadTest);
    }

    protected void addProperty(TestProperty property) {
        // Adds without telling listeners; the two-argument form with true fires propertyAdded.
        addProperty(property, false);
    }

    protected void addProperty(TestProperty property, boolean notify) {
        // Names are not checked for duplicates; with two equal names, indexOf finds only the
        // first.
        properties.add(property);
        names.add(property.getName());
        if (notify) {
            fireTestPropertyEvent(listener -> listener.propertyAdded(property.getName()));
        }
    }

    protected void deleteProperty(String name, boolean notify) {
        int index = names.indexOf(name);
        // An unknown name is ignored and no event is fired.
        if (index >= 0) {
            properties.remove(index);
            names.remove(index);
            if (notify) {
                fireTestPropertyEvent(listener -> listener.propertyRemoved(name));
            }
        }
    }

    /**
     * Tells the listeners that the property once named oldName has its name now.
     */
    protected void propertyRenamed(String oldName) {
        int index = names.indexOf(oldName);
        if (index >= 0) {
            // The property object already carries its new name; only the cached name changes here.
            // Example: property a renamed to b, then propertyRenamed("a"), sets the cached name to
            // b and sends listeners (a, b).
            String newName = properties.get(index).getName();
            names.set(index, newName);
            fireTestPropertyEvent(listener -> listener.propertyRenamed(oldName, newName));
        }
    }

    protected void moveProperty(int oldIndex, int newIndex) {
        // Removes first, then reinserts, so newIndex counts in the list shortened by one: moving 0
        // to 2 in [a,b,c,d] gives [b,c,a,d]. An index out of range throws before any event is
        // fired.
        properties.add(newIndex, properties.remove(oldIndex));
        String name = names.remove(oldIndex);
        names.add(newIndex, name);
        fireTestPropertyEvent(listener -> listener.propertyMoved(name, oldIndex, newIndex));
    }

    /**
     * Sets the value of the property of the name, if it has another.
     */
    public void setPropertyValue(String name, String value) {
        TestProperty property = getProperty(name);
        // Equal values, including two nulls, are skipped, so setValue runs only on a real change.
        if (property != null && !Objects.equals(property.getValue(), value)) {
            property.setValue(value);
        }
    }

    @Override
    public List<TestProperty> getPropertyList() {
        // A read-only view: callers see later additions but cannot change the list.
        return Collections.unmodifiableList(properties);
    }

    /**
     * Tells the step's property change listeners, under the given name, that a setting changed.
     */
    protected void firePropertyValueChanged(String name, String oldValue, String newValue) {
        notifyPropertyChanged(name, oldValue, newValue);
        fireTestPropertyEvent(listener -> listener.propertyValueChanged(name, oldValue, newValue));
    }
}
