/*
 * Keeps named string properties in a list in memory; each is an anonymous property object that
 * holds its own value.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Properties kept in memory only.
 */
public class MapTestPropertyHolder implements MutableTestPropertyHolder {
    private final List<TestProperty> properties = new ArrayList<>();

    public MapTestPropertyHolder(ModelItem modelItem) {
    }

    @Override
    public List<TestProperty> getPropertyList() {
        // A read-only view, so later adds and removes show through it while callers cannot change
        // the list.
        return Collections.unmodifiableList(properties);
    }

    @Override
    public TestProperty addProperty(String name) {
        // There is no check for an existing name, so adding the same name twice gives two entries.
        TestProperty property = new TestProperty() {
            // A new property's value is the empty string.
            private String value = "";

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public void setValue(String value) {
                this.value = value;
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }
        };
        properties.add(property);
        return property;
    }

    @Override
    public void removeProperty(String name) {
        // Removes every entry with that name; an unknown name changes nothing.
        properties.removeIf(property -> property.getName().equals(name));
    }
}
