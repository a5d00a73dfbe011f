/*
 * An immutable key and value pair that OnBoardingGuide writes into the application settings during
 * setup.
 */
package com.eviware.soapui.support.onboarding;

/**
 * A setting a guide applies while it runs.
 */
public class SettingEntry {
    public final String key;
    public final String value;

    public SettingEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
