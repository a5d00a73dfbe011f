/*
 * An immutable set of colors and one font describing how a combo box is drawn in its normal,
 * hovered and selected states; GlobalStyles builds these. Fields are set once in the constructor
 * and returned unchanged by the getters.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;
import java.awt.Font;

public class ComboBoxStyle {
    private final Color backgroundColor;
    private final Color backgroundHoveredColor;
    private final Color backgroundSelectedColor;
    private final Color borderColor;
    private final Color fontColor;
    private final Color fontHoveredColor;
    private final Font font;

    /**
     * There are no null checks, so whatever is passed, null included, comes back from the matching
     * getter. Six parameters share the type Color, so swapped arguments still compile;
     * GlobalStyles.comboBoxStyle passes them in this order.
     */
    public ComboBoxStyle(Color backgroundColor, Color backgroundHoveredColor, Color backgroundSelectedColor,
                         Color borderColor, Color fontColor, Color fontHoveredColor, Font font) {
        this.backgroundColor = backgroundColor;
        this.backgroundHoveredColor = backgroundHoveredColor;
        this.backgroundSelectedColor = backgroundSelectedColor;
        this.borderColor = borderColor;
        this.fontColor = fontColor;
        this.fontHoveredColor = fontHoveredColor;
        this.font = font;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getBackgroundHoveredColor() {
        return backgroundHoveredColor;
    }

    public Color getBackgroundSelectedColor() {
        return backgroundSelectedColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public Color getFontHoveredColor() {
        return fontHoveredColor;
    }

    public Font getFont() {
        return font;
    }
}
