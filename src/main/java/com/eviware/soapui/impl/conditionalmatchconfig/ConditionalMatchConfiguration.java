/*
 * Holds the conditional-match settings twice: as plain fields plus a list of option enums for
 * callers, and as the backing ConditionalMatchConfigurationConfig. The constructor copies the
 * config into the fields, and each setter writes both the field and the config so the two stay in
 * step. The factory methods build a config from two signature flags, from defaults (signature
 * validation on, header validation off), or from application preferences that turn on single
 * options.
 */
package com.eviware.soapui.impl.conditionalmatchconfig;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.ConditionalMatchConfigurationConfig;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ConditionalMatchConfiguration {
    private boolean validateSignature;
    private boolean validateSignatureHeaders;
    private List<ConditionalMatchConfigurationOption> configurationOptions;

    private ConditionalMatchConfigurationConfig config;

    public ConditionalMatchConfiguration(ConditionalMatchConfigurationConfig config) {
        this.config = config;
        this.validateSignature = config.getValidateSignature();
        this.validateSignatureHeaders = config.getValidateSignatureHeaders();
        // Stored names are resolved with findByName, so an unknown name makes construction throw
        // IllegalArgumentException. The stream result is unmodifiable, so it is copied into an
        // ArrayList because createFromApplicationSettings adds to it.
        this.configurationOptions = new ArrayList<>(config.getConfigurationOptionsList().stream()
                .map(ConditionalMatchConfigurationOption::findByName)
                .toList()
        );
    }

    /**
     * A new config holds no option names, so the resulting option list starts empty.
     */
    public static ConditionalMatchConfiguration fromValidateSignatureSettings(boolean validateSignature, boolean validateSignatureHeaders) {
        ConditionalMatchConfigurationConfig config = ConditionalMatchConfigurationConfig.Factory.newInstance();
        config.setValidateSignature(validateSignature);
        config.setValidateSignatureHeaders(validateSignatureHeaders);
        return new ConditionalMatchConfiguration(config);
    }

    public static ConditionalMatchConfiguration createDefault() {
        return fromValidateSignatureSettings(true, false);
    }

    /**
     * Adds one option for each preference that is true, and an unset preference counts as false.
     * For example, if only IGNORE_HEADERS and IGNORE_EMPTY_ARRAYS are set, the list becomes
     * [IGNORE_EMPTY_ARRAYS, IGNORE_HEADERS], in the order of the checks below.
     */
    public static ConditionalMatchConfiguration createFromApplicationSettings() {
        ConditionalMatchConfiguration configuration = createDefault();
        Settings settings = ApplicationEnvironment.getSettings();

        if (settings.getBoolean(VirtTransactionLogPrefs.IGNORE_EMPTY_OBJECTS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_EMPTY_OBJECTS);
        }
        if (settings.getBoolean(VirtTransactionLogPrefs.IGNORE_EMPTY_STRINGS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_EMPTY_STRINGS);
        }
        if (settings.getBoolean(VirtTransactionLogPrefs.IGNORE_NULL_PARAMETERS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_NULL_VALUES);
        }
        if (settings.getBoolean(VirtTransactionLogPrefs.IGNORE_EMPTY_ARRAYS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_EMPTY_ARRAYS);
        }
        if (settings.getBoolean(VirtTransactionLogPrefs.IGNORE_HEADERS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.IGNORE_HEADERS);
        }
        if (settings.getBoolean(VirtTransactionLogPrefs.AUTO_CONVERT_BOOLEANS_AND_NUMBERS, false)) {
            configuration.getConfigurationOptions().add(ConditionalMatchConfigurationOption.AUTO_CONVERT_BOOLEANS_AND_NUMBERS);
        }

        // Adding through the getter changes only the in-memory list, so the list is passed back
        // through the setter to write the option names into the backing config.
        configuration.setConfigurationOptions(configuration.getConfigurationOptions());
        return configuration;
    }

    public boolean getValidateSignature() {
        return validateSignature;
    }

    public boolean getValidateSignatureHeaders() {
        return validateSignatureHeaders;
    }

    public void setValidateSignature(boolean validateSignature) {
        this.validateSignature = validateSignature;
        this.config.setValidateSignature(validateSignature);
    }

    public void setValidateSignatureHeaders(boolean validateSignatureHeaders) {
        this.validateSignatureHeaders = validateSignatureHeaders;
        this.config.setValidateSignatureHeaders(validateSignatureHeaders);
    }

    /**
     * Returns the live list, so changes to it reach the backing config only after
     * setConfigurationOptions is called.
     */
    public List<ConditionalMatchConfigurationOption> getConfigurationOptions() {
        return configurationOptions;
    }

    /**
     * Replaces the stored name array with the display names of the given options, in list order.
     */
    public void setConfigurationOptions(List<ConditionalMatchConfigurationOption> configurationOptions) {
        this.configurationOptions = configurationOptions;

        this.config.setConfigurationOptionsArray(
                configurationOptions.stream()
                        .map(ConditionalMatchConfigurationOption::getName)
                        .toArray(String[]::new)
        );
    }

    public ConditionalMatchConfigurationConfig getConfig() {
        return config;
    }

}
