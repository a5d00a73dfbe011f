/*
 * Background Swing task that requests an OAuth 2 access token for one auth entry through the
 * client facade and then closes the progress dialog. doInBackground runs off the event thread and
 * shows error dialogs only if the task was not cancelled. done runs on the event thread
 * afterwards, releasing the dialog's workers before disposing of it.
 */
package com.eviware.soapui.impl.rest.actions.oauth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ProgressDialog;
import com.welvitro.ready.core.Logging;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OAuth2AccessTokenActionWorker extends SwingWorker<Void, Void> {

    private static final Logger log = LoggerFactory.getLogger(OAuth2AccessTokenActionWorker.class);
    private static final MessageSupport messages = MessageSupport.getMessages(OAuth2AccessTokenActionWorker.class);

    OAuth2ClientFacade clientFacade;
    AuthEntries.OAuth20AuthEntry target;
    /**
     * Passed unchanged to requestAccessToken together with the target entry.
     */
    boolean modalMode;

    ProgressDialog progressDialog;

    public OAuth2AccessTokenActionWorker(OAuth2ClientFacade clientFacade, AuthEntries.OAuth20AuthEntry target, boolean modalMode,
            ProgressDialog progressDialog) {
        this.clientFacade = clientFacade;
        this.target = target;
        this.modalMode = modalMode;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void done() {
        log.debug("Request access token worker finished");
        // Workers are released before the dialog is disposed, and the field is nulled so the
        // finished worker holds no dialog reference.
        progressDialog.releaseWorkers();
        progressDialog.dispose();
        progressDialog = null;
        super.done();

    }

    @Override
    protected Void doInBackground() {
        try {
            clientFacade.requestAccessToken(target, modalMode);
        } catch (InvalidOAuthParametersException e) {
            if (!isCancelled()) {
                UISupport.showErrorMessage(messages.get("OAuth2AccessTokenActionWorker.Error.InvalidParameters")
                        + e.getMessage());
            }
        } catch (Exception e) {
            if (!isCancelled()) {
                Logging.logError(e, messages.get("OAuth2AccessTokenActionWorker.Error.CommonError"));
                UISupport.showErrorMessage(messages.get("OAuth2AccessTokenActionWorker.Error.GUIMessage"));
            }
        }
        // The Void result is always null; failures surface through dialogs and the log, not
        // through get().
        return null;
    }
}
