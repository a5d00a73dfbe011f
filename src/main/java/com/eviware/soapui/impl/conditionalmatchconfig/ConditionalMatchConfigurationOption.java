/*
 * Lists the conditional-match options, each tied to the display name under which it is stored in
 * the configuration.
 */
package com.eviware.soapui.impl.conditionalmatchconfig;

import java.util.Arrays;

public enum ConditionalMatchConfigurationOption {
    IGNORE_NULL_VALUES("Ignore Null Values"),
    IGNORE_EMPTY_ARRAYS("Ignore Empty Arrays"),
    IGNORE_EMPTY_OBJECTS("Ignore Empty Objects"),
    IGNORE_EMPTY_STRINGS("Ignore Empty Strings"),
    IGNORE_HEADERS("Ignore Headers"),
    AUTO_CONVERT_BOOLEANS_AND_NUMBERS("Auto Convert Booleans and Numbers");

    private final String name;

    ConditionalMatchConfigurationOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the exact, case-sensitive display name, not the constant name. For example, "Ignore
     * Headers" finds IGNORE_HEADERS, while "IGNORE_HEADERS" throws IllegalArgumentException.
     */
    public static ConditionalMatchConfigurationOption findByName(String name) {
        return Arrays.stream(ConditionalMatchConfigurationOption.values())
                .filter(option -> option.name.equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No such option: " + name));
    }

}
