package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;

import javax.swing.DefaultComboBoxModel;

/**
 * The authorization profiles a test step can choose from, after No Authorization and Inherit From
 * Service. Selecting one sets the step's profile; a step without one shows No Authorization.
 */
public class TestStepAuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {
    private final MultiConfigurationTestStep testStep;

    public TestStepAuthProfilesComboBoxModel(MultiConfigurationTestStep testStep) {
        this.testStep = testStep;
        String profile = testStep.getAuthProfile();
        super.setSelectedItem(profile == null ? AuthEntryTypeConfig.NO_AUTHORIZATION.toString() : profile);
        addElement(AuthEntryTypeConfig.NO_AUTHORIZATION.toString());
        addElement(AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString());
        testStep.getTestCase().getProject().getAuthRepository().getProfileNamesForModelItem(testStep, false)
                .forEach(this::addElement);
    }

    @Override
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        if (item != null) {
            testStep.setAuthProfile(item.toString());
        }
    }
}
