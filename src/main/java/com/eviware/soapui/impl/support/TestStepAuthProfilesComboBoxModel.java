package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;

import javax.swing.DefaultComboBoxModel;

/**
 * The authorization profiles a test step can choose from.
 */
public class TestStepAuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {

    public TestStepAuthProfilesComboBoxModel(MultiConfigurationTestStep testStep) {
    }
}
