/*
 * Typed settings keyed by id: string, boolean and long getters with defaults, string and boolean
 * setters, and a check of whether an id is set.
 */
package com.eviware.soapui.model.settings;

public interface Settings {

    String getString(String id, String defaultValue);

    void setString(String id, String value);

    boolean getBoolean(String id);

    boolean getBoolean(String id, boolean defaultValue);

    void setBoolean(String id, boolean value);

    long getLong(String id, long defaultValue);

    boolean isSet(String id);
}
