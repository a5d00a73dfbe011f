/*
 * Fills a combo box model with the provider's authorization options in the order given, once at
 * construction; later changes to the provider's options are not reflected.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.AuthRepository.AuthOptionsProvider;

import javax.swing.DefaultComboBoxModel;

/**
 * The authorization choices of a provider; the selection is read by the combo box's owner.
 */
public class AuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {

    public AuthProfilesComboBoxModel(AuthOptionsProvider authOptionsProvider) {
        authOptionsProvider.getAuthOptions().forEach(this::addElement);
    }
}
