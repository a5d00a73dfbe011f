/*
 * The buttons a message dialog can show, each with the text shown on it.
 */
package com.eviware.x.impl.swing;

public enum ButtonType {
    OK("OK"),
    YES("Yes"),
    ALL("Yes to All"),
    NO("No"),
    CANCEL("Cancel");

    private final String label;

    ButtonType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
