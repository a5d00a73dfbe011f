/*
 * Builds JLabels in FontFactory's regular or semibold font at the default size. The hint variant
 * also applies the light font colour.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import javax.swing.JLabel;

public final class LabelFactory {

    /**
     * Only static factories; no instances.
     */
    private LabelFactory() {
    }

    public static JLabel createDefaultLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.createRegular());
        return label;
    }

    public static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(FontFactory.createSemibold());
        return label;
    }

    /**
     * Alias of createBoldLabel(), which already uses the semibold font.
     */
    public static JLabel createSemiboldLabel(String text) {
        return createBoldLabel(text);
    }

    /**
     * A label in the light colour of hints.
     */
    public static JLabel createHintLabel(String text) {
        JLabel label = createDefaultLabel(text);
        label.setForeground(GlobalStyles.Fonts.LIGHT_COLOR);
        return label;
    }
}
