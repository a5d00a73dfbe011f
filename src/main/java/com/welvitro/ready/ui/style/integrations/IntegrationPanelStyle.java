/*
 * Gives the text of the offline integration panel the shared light font colour.
 */
package com.welvitro.ready.ui.style.integrations;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

public class IntegrationPanelStyle {
    public static final Color OFFLINE_PANEL_TEXT_COLOR = GlobalStyles.Fonts.LIGHT_COLOR;
}
