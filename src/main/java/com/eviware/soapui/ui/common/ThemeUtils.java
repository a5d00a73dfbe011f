/*
 * Static colour helpers: a light-or-dark test based on the look and feel's panel background, and a
 * formatter that writes a colour as a #rrggbb string.
 */
package com.eviware.soapui.ui.common;

import java.awt.Color;

import javax.swing.UIManager;

public class ThemeUtils {
    private static final int LIGHT_LUMINANCE_THRESHOLD = 128;

    public static boolean isLightTheme() {
        Color background = UIManager.getColor("Panel.background");
        // With no panel background defined, the theme counts as light.
        if (background == null) {
            return true;
        }
        // A weighted sum with weights 0.299, 0.587 and 0.114 written in thousandths: grey
        // (128,128,128) gives 128, just light, while (100,150,50) gives 123650/1000 = 123, dark.
        int luminance = (299 * background.getRed() + 587 * background.getGreen() + 114 * background.getBlue()) / 1000;
        return luminance >= LIGHT_LUMINANCE_THRESHOLD;
    }

    public static String encodeColor(Color color) {
        // Lowercase hex with two digits per channel and alpha dropped: (255,0,16) gives "#ff0010".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
