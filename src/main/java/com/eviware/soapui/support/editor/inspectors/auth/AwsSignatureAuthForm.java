/*
 * Edits an AWS signature profile through five fields, each bound to an attribute of the entry so
 * that every edit applies at once. The secret key and the security token use password fields,
 * which hide what is typed.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.support.components.SimpleForm;

import javax.swing.JPanel;

public class AwsSignatureAuthForm extends AbstractAuthenticationForm {
    private final AuthEntries.AwsSignatureAuthEntry entry;

    public AwsSignatureAuthForm(AuthEntries.AwsSignatureAuthEntry entry) {
        this.entry = entry;
    }

    @Override
    protected JPanel buildUI() {
        SimpleForm form = new SimpleForm();
        bind(form, "Access Key", entry, "accessKey", false);
        bind(form, "Secret Key", entry, "secretKey", true);
        bind(form, "Security Token", entry, "securityToken", true);
        bind(form, "Region", entry, "region", false);
        bind(form, "Service Name", entry, "serviceName", false);
        return form.getPanel();
    }
}
