/*
 * Builds a tab label: a GradientLabel with the regular font and 12 pixels of empty padding on the
 * left and right, with none above or below.
 */
package com.welvitro.ready.ui.style.gradient;

import com.welvitro.soapui.ui.components.FontFactory;

import javax.swing.BorderFactory;

public class GradientTab {
    private static final int HORIZONTAL_PADDING = 12;

    public static GradientLabel gradientTab(String text, GradientLabel.Rounded rounded) {
        GradientLabel tab = new GradientLabel(text, rounded);
        tab.setFont(FontFactory.createRegular());
        tab.setBorder(BorderFactory.createEmptyBorder(0, HORIZONTAL_PADDING, 0, HORIZONTAL_PADDING));
        return tab;
    }
}
