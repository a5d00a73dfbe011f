/*
 * Null-tolerant string tests and conversions, plus a name generator that appends or raises a
 * trailing number until the name is free of a given collection.
 */
package com.eviware.soapui.support;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * Greedy first group, then one space and a final run of digits: "Step 12" splits into "Step"
     * and "12", while "Step12" does not match.
     */
    private static final Pattern NUMBERED_NAME = Pattern.compile("(.*) (\\d+)");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean hasContent(String value) {
        // Whitespace-only text counts as no content, so isBlank("  ") is true while
        // isNullOrEmpty("  ") is false.
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isBlank(String value) {
        return !hasContent(value);
    }

    public static String nullIfEmtpy(String value) {
        return isNullOrEmpty(value) ? null : value;
    }

    /**
     * Exact comparison; null equals only null.
     */
    public static boolean sameString(String first, String second) {
        return Objects.equals(first, second);
    }

    /**
     * Exact comparison where null and the empty string count as the same text.
     */
    public static boolean sameText(String first, String second) {
        return (first == null ? "" : first).equals(second == null ? "" : second);
    }

    /**
     * "CONDITIONAL" and "conditional" both become "Conditional".
     */
    public static String capitalize(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        // The rest is lowercased too, so "mySOAP" becomes "Mysoap"; both case changes use the
        // default locale.
        return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
    }

    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        return text.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Returns the name itself when no existing name equals it, otherwise the name with the next
     * free number: "Name" becomes "Name 1", "Name 1" becomes "Name 2".
     */
    public static String generateUniqueAutoincrementName(String name, Collection<String> existingNames) {
        // A free name comes back unchanged, even one that ends in a number.
        if (!existingNames.contains(name)) {
            return name;
        }
        String stem = name;
        int number = 1;
        Matcher matcher = NUMBERED_NAME.matcher(name);
        if (matcher.matches()) {
            try {
                // A digit run too long for an int, e.g. "Name 99999999999", throws here before
                // stem is changed, so the whole name stays the stem and numbering restarts at 1,
                // giving "Name 99999999999 1".
                number = Integer.parseInt(matcher.group(2)) + 1;
                stem = matcher.group(1);
            } catch (NumberFormatException e) {
                number = 1;
            }
        }
        // Counts up past every taken number: with "Name 1" and "Name 2" taken, asking for "Name 1"
        // starts at 2 with stem "Name" and yields "Name 3".
        while (existingNames.contains(stem + " " + number)) {
            number++;
        }
        return stem + " " + number;
    }
}
