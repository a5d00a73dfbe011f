/*
 * Reads and writes settings as name/value property elements of a config. Every setting without an
 * element is delegated to the parent settings, which the supplier returns anew on each lookup.
 * Writing never touches the parent, and writing null removes the local element so that the
 * parent's value shows through again.
 */
package com.eviware.soapui.impl.settings;

import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.model.settings.Settings;

import java.util.function.Supplier;

/**
 * Settings of a model item kept as properties in its config; a setting the item does not set is
 * read from the parent settings.
 */
public class XmlBeansSettingsImpl implements Settings {
    private final PropertiesTypeConfig config;
    private final Supplier<Settings> parent;

    public XmlBeansSettingsImpl(PropertiesTypeConfig config, Supplier<Settings> parent) {
        this.config = config;
        this.parent = parent;
    }

    /**
     * Linear scan that returns the first property with exactly this name, or null; setString
     * reuses a found element, so it never adds a second one with the same name.
     */
    private PropertyConfig find(String id) {
        for (PropertyConfig property : config.getPropertyList()) {
            if (id.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String getString(String id, String defaultValue) {
        PropertyConfig property = find(id);
        // A local element wins even when its value is empty; only an absent element consults the
        // parent.
        return property != null ? property.getValue() : parent.get().getString(id, defaultValue);
    }

    @Override
    public void setString(String id, String value) {
        PropertyConfig property = find(id);
        // Null means unset: the element is removed and the parent's value applies again.
        if (value == null) {
            if (property != null) {
                config.getPropertyList().remove(property);
            }
            return;
        }
        if (property == null) {
            property = config.addNewProperty();
            property.setName(id);
        }
        property.setValue(value);
    }

    @Override
    public boolean getBoolean(String id) {
        return getBoolean(id, false);
    }

    @Override
    public boolean getBoolean(String id, boolean defaultValue) {
        PropertyConfig property = find(id);
        // Any local value other than true, in any case, reads as false, for example yes or 1.
        return property != null ? Boolean.parseBoolean(property.getValue()) : parent.get().getBoolean(id, defaultValue);
    }

    @Override
    public void setBoolean(String id, boolean value) {
        setString(id, String.valueOf(value));
    }

    @Override
    public long getLong(String id, long defaultValue) {
        PropertyConfig property = find(id);
        if (property == null) {
            return parent.get().getLong(id, defaultValue);
        }
        try {
            // A local value that is not a number, for example 10s, yields the caller's default,
            // not the parent's value.
            return Long.parseLong(property.getValue().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean isSet(String id) {
        return find(id) != null || parent.get().isSet(id);
    }
}
