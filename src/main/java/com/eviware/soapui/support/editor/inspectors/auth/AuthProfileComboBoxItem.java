/*
 * An immutable pair of a profile name and its display text. toString returns the display text,
 * which is what a combo box's default renderer shows for the item.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

/**
 * A profile name with the text shown for it.
 */
public class AuthProfileComboBoxItem {
    private final String profile;
    private final String displayName;

    public AuthProfileComboBoxItem(String profile, String displayName) {
        this.profile = profile;
        this.displayName = displayName;
    }

    public String getProfile() {
        return profile;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
