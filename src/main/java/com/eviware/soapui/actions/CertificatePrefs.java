/*
 * A preferences page whose form holds only the certificate list component, built on first use.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.CertificateListFormComponent;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;

/**
 * The page of trusted certificates. Its component keeps the trust store and the certificate lists
 * itself, so the page has no settings values.
 */
public class CertificatePrefs implements GroupedPreferences {
    private final String title;
    private final String group;
    private SimpleForm form;

    public CertificatePrefs(String title, String group) {
        this.title = title;
        this.group = group;
    }

    @Override
    public SimpleForm getForm() {
        // The form is built once and then reused, so every later getForm call returns the same
        // panel and component.
        if (form == null) {
            form = new SimpleForm();
            form.append(new CertificateListFormComponent());
        }
        return form;
    }

    /**
     * Left empty: the page reads nothing from the settings and writes nothing to them.
     */
    @Override
    public void setFormValues(Settings settings) {
    }

    @Override
    public void getFormValues(Settings settings) {
    }

    @Override
    public void storeValues(StringToStringMap values, Settings settings) {
    }

    @Override
    public StringToStringMap getValues(Settings settings) {
        // A fresh empty map on each call, never null.
        return new StringToStringMap();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getGroup() {
        return group;
    }
}
