/*
 * Holds the fixed spacing of the connection settings panel; the class can't be instantiated.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Spacing of the connection settings panel.
 */
final class ConnectionSettingsStyle {
    /**
     * An 8-pixel left gap; createEmptyBorder takes top, left, bottom, right.
     */
    static final Border REGISTRY_AUTH_COMBOBOX_BORDER = BorderFactory.createEmptyBorder(0, 8, 0, 0);
    static final Insets SCHEMA_REGISTRY_INSETS = new Insets(12, 0, 0, 0);
    static final Border TABLE_TOOLBAR_BORDER = BorderFactory.createEmptyBorder(0, 0, 4, 0);

    private ConnectionSettingsStyle() {
    }
}
