/*
 * Named color constants shared across the UI, each made once when the class loads.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

public class GlobalColors {
    public static final Color WHITE = new Color(0xFFFFFF);
    public static final Color BLACK = new Color(0x000000);
    public static final Color ASH = new Color(0xC9CDD2);
    public static final Color LIGHT_SLATE_GRAY = new Color(0x778899);
    public static final Color SMOOTH_DARK = new Color(0x2E3238);
    /**
     * Has the same RGB as GlobalStyles' accent but is a separate Color instance, so equals matches
     * and == does not.
     */
    public static final Color AZOV_SEA = new Color(0x1F6FC5);
    public static final Color PARADISE_BEACH_WATER = new Color(0x4FA3E0);
}
