/*
 * Each state holds one colour per theme, and getColor picks one. DEFAULT holds none, which
 * SVGCollectionManager treats as leaving the art unchanged. A new state needs both colours, or
 * null for both.
 */
package com.eviware.soapui.support.svg;

import java.awt.Color;

public enum SVGIconState {
    DEFAULT(null, null),
    HOVERED(new Color(0x1F6FC5), new Color(0x5AA6EE)),
    DISABLED(new Color(0xB4B8BD), new Color(0x62666B)),
    PASSED(new Color(0x3FA34D), new Color(0x5CC26A)),
    FAILED(new Color(0xD64541), new Color(0xE86461));

    private final Color lightThemeColor;
    private final Color darkThemeColor;

    SVGIconState(Color lightThemeColor, Color darkThemeColor) {
        this.lightThemeColor = lightThemeColor;
        this.darkThemeColor = darkThemeColor;
    }

    /**
     * The colour every painted fill and stroke is turned into, or null to keep the art as drawn.
     */
    public Color getColor(boolean lightTheme) {
        return lightTheme ? lightThemeColor : darkThemeColor;
    }
}
