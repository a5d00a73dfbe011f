package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;

import javax.swing.DefaultComboBoxModel;

/**
 * The authorization profiles a test step can choose from.
 */
public class TestStepAuthProfilesComboBoxModel extends DefaultComboBoxModel<String> {
    private final MultiConfigurationTestStep testStep;

    public TestStepAuthProfilesComboBoxModel(MultiConfigurationTestStep testStep) {
        this.testStep = testStep;
    }

    public MultiConfigurationTestStep getTestStep() {
        return testStep;
    }
}
