/*
 * Presents the property elements of one properties config as test properties and edits them in
 * place. Each list call wraps the elements present at that moment. The wrappers read and write the
 * elements directly, so a value set through one is in the config at once.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.impl.wsdl.MutableTestPropertyHolder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Properties kept in a properties config element: reads and edits go to the element.
 */
public class XmlBeansPropertiesTestPropertyHolder implements MutableTestPropertyHolder {
    private PropertiesTypeConfig config;

    public XmlBeansPropertiesTestPropertyHolder(ModelItem modelItem, PropertiesTypeConfig config) {
        this.config = config;
    }

    /**
     * Puts the holder on another properties element.
     */
    public void updatePropertiesConfig(PropertiesTypeConfig config) {
        // Lists taken before this call still point at the old element's properties.
        this.config = config;
    }

    @Override
    public List<TestProperty> getPropertyList() {
        List<TestProperty> result = new ArrayList<>();
        for (PropertyConfig property : config.getPropertyList()) {
            // A fresh wrapper is made per element on every call, so two calls give different
            // objects for the same property.
            result.add(new TestProperty() {
                @Override
                public String getName() {
                    return property.getName();
                }

                @Override
                public String getValue() {
                    return property.getValue();
                }

                @Override
                public void setValue(String value) {
                    property.setValue(value);
                }

                @Override
                public boolean isReadOnly() {
                    return false;
                }
            });
        }
        return result;
    }

    @Override
    public TestProperty addProperty(String name) {
        // The new element is appended last, which is why the property just added is read back at
        // the last index.
        PropertyConfig property = config.addNewProperty();
        property.setName(name);
        property.setValue("");
        return getPropertyAt(getPropertyCount() - 1);
    }

    @Override
    public void removeProperty(String name) {
        List<PropertyConfig> properties = config.getPropertyList();
        for (int i = 0; i < properties.size(); i++) {
            // Only the first element with the name is removed; later duplicates stay, and an
            // unknown name removes nothing.
            if (properties.get(i).getName().equals(name)) {
                config.removeProperty(i);
                return;
            }
        }
    }
}
