/*
 * Returns the conditional match configuration that ConditionalMatchConfiguration builds from the
 * application settings, asking for it on every call.
 */
package com.eviware.soapui.impl.conditionalmatchconfig;

/**
 * The configuration that files and recordings are filtered with: the one the preferences set.
 */
public class ConditionalMatchConfigurationProvider {

    public ConditionalMatchConfiguration provideConditionalMatchConfiguration() {
        return ConditionalMatchConfiguration.createFromApplicationSettings();
    }
}
