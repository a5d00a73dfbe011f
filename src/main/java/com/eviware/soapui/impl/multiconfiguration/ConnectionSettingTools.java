/*
 * Validates integer connection settings typed as text. It accepts a property expansion or a
 * non-negative number up to a bound, and otherwise shows an error dialog.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.support.UISupport;

/**
 * Checks of connection settings as typed, telling the user what is wrong.
 */
public final class ConnectionSettingTools {
    /**
     * Must match the whole text, so ${a} passes but x${a} or ${a}${b} does not.
     */
    private static final String EXPANSION = "\\$\\{[^}]+}";

    private ConnectionSettingTools() {
    }

    /**
     * Valid: a property expansion such as ${idle}, or a whole number from 0 up.
     */
    public static boolean validateExpandedIntSetting(String name, String text) {
        return validateExpandedIntSetting(name, text, Integer.MAX_VALUE);
    }

    /**
     * Valid: a property expansion such as ${count}, or a whole number from 0 to the maximum.
     */
    public static boolean validateExpandedIntSetting(String name, String text, int maximum) {
        if (text != null && text.matches(EXPANSION)) {
            return true;
        }
        try {
            // Null is parsed as an empty string, so it fails like other non-numbers; values beyond
            // the int range also throw NumberFormatException.
            int value = Integer.parseInt(text == null ? "" : text);
            if (value >= 0 && value <= maximum) {
                return true;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        // The upper bound is named only when one is given, e.g. maximum 10 gives "must be a number
        // from 0 to 10".
        UISupport.showErrorMessage(name + " must be a number from 0" + (maximum < Integer.MAX_VALUE ? " to " + maximum : "")
                + " or a property expansion such as ${name}.");
        return false;
    }
}
