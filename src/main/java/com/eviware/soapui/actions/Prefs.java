/*
 * The contract for one page. As PreferencesAction uses it, setFormValues copies the settings into
 * the form when the dialog opens, and getFormValues copies the form back into the settings on OK.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.types.StringToStringMap;

/**
 * One page of the preferences dialog: a form whose values are read from and stored in the
 * settings.
 */
public interface Prefs {

    SimpleForm getForm();

    void setFormValues(Settings settings);

    void getFormValues(Settings settings);

    void storeValues(StringToStringMap values, Settings settings);

    StringToStringMap getValues(Settings settings);

    String getTitle();
}
