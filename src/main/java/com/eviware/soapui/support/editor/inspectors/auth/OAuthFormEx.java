/*
 * Edits an OAuth 2.0 entry. The flow combo box and the PKCE check box write to the entry's config,
 * the text fields are bound to entry attributes, and a button runs the token action. The
 * constructor registers a property listener on the entry, and each property change calls
 * showToken, which refreshes the access token field and the status label once the panel exists.
 * Callers must call release when they are done, or the entry keeps a reference to the form.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.config.OAuth20AuthEntryConfig;
import com.eviware.soapui.config.OAuth2FlowConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.rest.actions.oauth.GetOAuth2AccessTokenAction;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.components.SimpleForm;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An OAuth 2.0 profile: its flow, client, endpoints and the access token it holds. The token and
 * its status follow the profile while the form is shown; release() stops that.
 */
public class OAuthFormEx extends AbstractAuthenticationForm {
    private static final OAuth2FlowConfig.Enum[] FLOWS = {OAuth2FlowConfig.AUTHORIZATION_CODE_GRANT,
            OAuth2FlowConfig.RESOURCE_OWNER_PASSWORD_CREDENTIALS, OAuth2FlowConfig.CLIENT_CREDENTIALS_GRANT};

    private final AuthEntries.OAuth20AuthEntry entry;
    /**
     * Kept in a field so that release removes the same listener instance that the constructor
     * added.
     */
    private final PropertyChangeListener tokenListener = event -> showToken();
    private JTextField accessTokenField;
    private JLabel statusLabel;

    public OAuthFormEx(AuthEntries.OAuth20AuthEntry entry) {
        this.entry = entry;
        entry.addPropertyChangeListener(tokenListener);
    }

    @Override
    protected JPanel buildUI() {
        OAuth20AuthEntryConfig config = entry.getConfig();
        SimpleForm form = new SimpleForm();
        form.addSpace();
        JComboBox<?> flow = form.appendComboBox("OAuth 2.0 Flow", FLOWS, "How the access token is obtained");
        // The combo box is not editable, so a stored flow outside FLOWS leaves the box without
        // that selection.
        flow.setSelectedItem(config.getOAuth2Flow());
        flow.addActionListener(e -> config.setOAuth2Flow((OAuth2FlowConfig.Enum) flow.getSelectedItem()));
        bind(form, "Client ID", entry, "clientID", false);
        bind(form, "Client Secret", entry, "clientSecret", true);
        bind(form, "Authorization URI", entry, "authorizationURI", false);
        bind(form, "Access Token URI", entry, "accessTokenURI", false);
        bind(form, "Redirect URI", entry, "redirectURI", false);
        bind(form, "Resource Owner Name", entry, "resourceOwnerName", false);
        bind(form, "Resource Owner Password", entry, "resourceOwnerPassword", true);
        bind(form, "Scope", entry, "scope", false);
        bind(form, "State", entry, "state", false);
        JCheckBox pkce = form.appendCheckBox("PKCE", "Send an S256 code challenge", config.getEnablePKCE());
        pkce.addActionListener(e -> config.setEnablePKCE(pkce.isSelected()));
        form.addSpace();
        accessTokenField = bind(form, "Access Token", entry, "accessToken", false);
        statusLabel = form.append("Status", new JLabel());
        form.addRightButton(new GetOAuth2AccessTokenAction(entry));
        // Fills the status label at once, because no property change may follow.
        showToken();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new CommonJScrollPane(form.getPanel()));
        return panel;
    }

    private void showToken() {
        // Events that arrive before buildUI are ignored. The status label is set after the token
        // field, so a non-null label means the field exists too.
        if (statusLabel == null) {
            return;
        }
        OAuth20AuthEntryConfig config = entry.getConfig();
        // The texts are compared first because setText on the bound field fires its listener,
        // which writes the token back to the entry and raises another change; equal text ends that
        // round trip. String.valueOf turns a null token into "null", so the comparison never
        // throws.
        if (!String.valueOf(config.getAccessToken()).equals(accessTokenField.getText())) {
            accessTokenField.setText(config.getAccessToken());
        }
        long expires = config.getAccessTokenExpirationTime();
        // The expiration time is treated as seconds and multiplied by 1000 for Date, so 3600
        // becomes 3600000 ms. A zero or negative value adds no expiry text, and a null status
        // shows as empty.
        statusLabel.setText((config.getAccessTokenStatus() == null ? "" : config.getAccessTokenStatus().toString())
                + (expires > 0 ? ", expires " + new Date(expires * 1000) : ""));
    }

    public void release() {
        entry.removePropertyChangeListener(tokenListener);
    }
}
