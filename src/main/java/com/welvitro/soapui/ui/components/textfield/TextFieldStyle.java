/*
 * Colour palette for text fields. The constructor fills the protected fields through initColors(),
 * which subclasses override to change colours, and the getters hand them out. The required flag
 * changes only the plain border colour; the hovered and active borders stay the same.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

public class TextFieldStyle {
    protected Color foregroundColor;
    protected Color foregroundHintColor;
    protected Color backgroundColor;
    protected Color backgroundDisabledColor;
    protected Color borderColor;
    protected Color borderHoveredColor;
    protected Color borderActiveColor;
    protected Color borderRequiredColor;
    protected Color errorModeForegroundColor;
    protected Color errorModeBackgroundColor;
    private boolean required;

    public TextFieldStyle() {
        // initColors() runs inside the constructor, so an override runs before the subclass's own
        // field initialisers and should only assign these protected fields.
        initColors();
    }

    protected void initColors() {
        foregroundColor = GlobalStyles.Common.ENABLED_TEXT_COLOR;
        foregroundHintColor = GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR;
        backgroundColor = GlobalStyles.TextField.ENABLED_COLOR;
        backgroundDisabledColor = GlobalStyles.TextField.DISABLED_COLOR;
        borderColor = GlobalStyles.TextField.BORDER_COLOR;
        borderHoveredColor = GlobalStyles.Fonts.LIGHT_COLOR;
        borderActiveColor = GlobalStyles.TextField.BORDER_COLOR_ACTIVE;
        borderRequiredColor = GlobalStyles.Common.ERROR_TEXT_COLOR;
        errorModeForegroundColor = GlobalStyles.Common.ERROR_TEXT_COLOR;
        errorModeBackgroundColor = GlobalStyles.errorPanelBackgroundColor();
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public Color getForegroundHintColor() {
        return foregroundHintColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getBackgroundDisabledColor() {
        return backgroundDisabledColor;
    }

    public Color getBorderColor() {
        // A required field gets the error-text colour as its normal border; setRequired(false)
        // brings back the plain border colour.
        return required ? borderRequiredColor : borderColor;
    }

    public Color getBorderHoveredColor() {
        return borderHoveredColor;
    }

    public Color getBorderActiveColor() {
        return borderActiveColor;
    }

    public Color getErrorModeForegroundColor() {
        return errorModeForegroundColor;
    }

    public Color getErrorModeBackgroundColor() {
        return errorModeBackgroundColor;
    }
}
