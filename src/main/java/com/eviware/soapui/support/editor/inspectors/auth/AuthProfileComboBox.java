/*
 * A combo box of profile items that also accepts a plain profile name when selecting.
 * setSelectedItem turns a String into the item for that profile through getComboBoxItemForProfile,
 * and passes anything else through unchanged.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthRepository;

import javax.annotation.Nullable;
import javax.swing.JComboBox;

/**
 * Profiles of a repository to choose from. A profile name given as the selection selects its item.
 */
public class AuthProfileComboBox extends JComboBox<AuthProfileComboBoxItem> {

    public AuthProfileComboBox(AuthProfileComboBoxItem[] items, AuthRepository authRepository) {
        super(items);
    }

    @Override
    public void setSelectedItem(Object item) {
        // A name that matches no item becomes null, which clears the selection.
        super.setSelectedItem(item instanceof String profile ? getComboBoxItemForProfile(profile) : item);
    }

    @Nullable
    protected AuthProfileComboBoxItem getComboBoxItemForProfile(String profile) {
        // A linear scan that returns the first match, so duplicate profile names resolve to the
        // earliest item.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).getProfile().equals(profile)) {
                return getItemAt(i);
            }
        }
        return null;
    }
}
