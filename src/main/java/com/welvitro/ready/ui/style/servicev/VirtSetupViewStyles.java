/*
 * Gives the configuration panel of the virtualisation setup the common shared background colour.
 */
package com.welvitro.ready.ui.style.servicev;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

public class VirtSetupViewStyles {
    public static final Color CONFIGURATION_PANEL_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
}
