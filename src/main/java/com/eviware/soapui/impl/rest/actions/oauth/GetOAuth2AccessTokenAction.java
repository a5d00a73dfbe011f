/*
 * Shows an indeterminate progress dialog and runs a worker inside it. The worker uses a fresh
 * OAuth2ClientFacade for the profile, so each click starts its own token request.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.components.ProgressDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Gets an access token for the profile while a progress dialog is shown.
 */
public class GetOAuth2AccessTokenAction extends AbstractAction {
    private final AuthEntries.OAuth20AuthEntry entry;

    public GetOAuth2AccessTokenAction(AuthEntries.OAuth20AuthEntry entry) {
        super("Get Access Token");
        this.entry = entry;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ProgressDialog dialog = new ProgressDialog("Get Access Token", "Getting an access token for [" + entry.getName() + "]", 0, "", true);
        // The bar shows activity, not measured progress.
        dialog.setIndeterminate();
        dialog.run(new OAuth2AccessTokenActionWorker(new OAuth2ClientFacade(), entry, true, dialog));
    }
}
