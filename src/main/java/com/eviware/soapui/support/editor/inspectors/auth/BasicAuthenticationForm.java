/*
 * Builds the credential form from the entry: user name and password always, and a domain field
 * only when the entry reports hasDomain. Every field writes back to the entry as it is edited.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.components.SimpleForm;

import javax.swing.JPanel;

/**
 * User name, password and, but for Digest, domain of a profile; the request is the one the form
 * is shown for, if any.
 */
public class BasicAuthenticationForm<T> extends AbstractAuthenticationForm {
    private final AuthEntries.BasicAuthEntry entry;

    public BasicAuthenticationForm(AuthEntries.BasicAuthEntry entry, T request) {
        this.entry = entry;
    }

    @Override
    protected JPanel buildUI() {
        SimpleForm form = new SimpleForm();
        bind(form, "Username", entry, "username", false);
        bind(form, "Password", entry, "password", true);
        // The check runs once, when the panel is built, so the set of fields does not change
        // afterwards.
        if (entry.hasDomain()) {
            bind(form, "Domain", entry, "domain", false);
        }
        return form.getPanel();
    }
}
