/*
 * Swing button whose look comes from a builder: the constructor copies the font, heights, widths
 * and a fill, border and text colour for each of the enabled, disabled, hovered, clicked and
 * checked states, then initialises. The overridden getters hand these stored values to the base
 * class. The with methods return this for chaining: some only replace a stored field, which the
 * base sees through its getter, and others also call the matching base setter.
 */
package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Button extends BaseButton {
    private Font font;
    private Color enabledColor;
    private Color enabledBorderColor;
    private Color enabledTextColor;
    private Color disabledColor;
    private Color disabledBorderColor;
    private Color disabledTextColor;
    private Color hoveredColor;
    private Color hoveredBorderColor;
    private Color hoveredTextColor;
    private Color clickedColor;
    private Color clickedBorderColor;
    private Color clickedTextColor;
    private Color checkedColor;
    private Color checkedBorderColor;
    private Color checkedTextColor;
    private Font checkedFont;
    private int minWidth;
    private int height;
    private int marginWidth;

    public Button(final ButtonBuilder buttonBuilder) {
        // Text, action and enabled state go to the base constructor; all other builder values are
        // copied afterwards.
        super(buttonBuilder.getText(), buttonBuilder.getAction(), buttonBuilder.isEnabled());

        this.font = buttonBuilder.getFont();
        this.enabledColor = buttonBuilder.getEnabledColor();
        this.enabledBorderColor = buttonBuilder.getEnabledBorderColor();
        this.enabledTextColor = buttonBuilder.getEnabledTextColor();
        this.disabledColor = buttonBuilder.getDisabledColor();
        this.disabledBorderColor = buttonBuilder.getDisabledBorderColor();
        this.disabledTextColor = buttonBuilder.getDisabledTextColor();
        this.hoveredColor = buttonBuilder.getHoveredColor();
        this.hoveredBorderColor = buttonBuilder.getHoveredBorderColor();
        this.hoveredTextColor = buttonBuilder.getHoveredTextColor();
        this.clickedColor = buttonBuilder.getClickedColor();
        this.clickedBorderColor = buttonBuilder.getClickedBorderColor();
        this.clickedTextColor = buttonBuilder.getClickedTextColor();
        this.checkedColor = buttonBuilder.getCheckedColor();
        this.checkedBorderColor = buttonBuilder.getCheckedBorderColor();
        this.checkedTextColor = buttonBuilder.getCheckedTextColor();
        this.checkedFont = buttonBuilder.getCheckedFont();
        this.minWidth = buttonBuilder.getMinWidth();
        this.height = buttonBuilder.getHeight();
        this.marginWidth = buttonBuilder.getMarginWidth();
        super.setRounded(buttonBuilder.isRounded());

        // Runs after every field is set, so any getter it calls already returns the builder's
        // values.
        doInitialize();
    }

    @Override
    public int getButtonHeight() {
        // Reflects later withHeight calls, because they update this field.
        return this.height;
    }

    @Override
    protected Font getDefaultFont() {
        return font;
    }

    @Override
    protected Color getDisabledBorderColor() {
        return this.disabledBorderColor;
    }

    @Override
    protected Color getDisabledColor() {
        return this.disabledColor;
    }

    @Override
    protected Color getDisabledTextColor() {
        return this.disabledTextColor;
    }

    @Override
    protected Color getEnabledBorderColor() {
        return this.enabledBorderColor;
    }

    @Override
    protected Color getEnabledColor() {
        return this.enabledColor;
    }

    @Override
    protected Color getEnabledTextColor() {
        return this.enabledTextColor;
    }

    @Override
    protected Color getHoveredBorderColor() {
        return this.hoveredBorderColor;
    }

    @Override
    protected Color getHoveredColor() {
        return this.hoveredColor;
    }

    @Override
    public Color getHoveredTextColor() {
        return hoveredTextColor;
    }

    @Override
    public Color getClickedColor() {
        return clickedColor;
    }

    @Override
    public Color getClickedBorderColor() {
        return clickedBorderColor;
    }

    @Override
    public Color getClickedTextColor() {
        return clickedTextColor;
    }

    @Override
    public Color getCheckedColor() {
        return checkedColor;
    }

    @Override
    public Color getCheckedBorderColor() {
        return checkedBorderColor;
    }

    @Override
    public Color getCheckedTextColor() {
        return checkedTextColor;
    }

    @Override
    public Font getCheckedFont() {
        return checkedFont;
    }

    @Override
    protected int getMarginWidth() {
        return this.marginWidth;
    }

    @Override
    protected int getMinWidth() {
        return this.minWidth;
    }

    public Button withBetaIcon(ImageIcon betaIcon) {
        super.setBetaIcon(betaIcon);
        return this;
    }

    public Button withAction(final Action action) {
        super.setAction(action);
        return this;
    }

    public Button withBeta(final boolean isBeta) {
        super.setBeta(isBeta);
        return this;
    }

    public Button withHorizontalTextAlign(final int constraint) {
        super.setHorizontalTextAlign(constraint);
        return this;
    }

    public Button withEnabled(final boolean isEnabled) {
        super.setEnabled(isEnabled);
        return this;

    }

    /**
     * Updates both the stored height used by getButtonHeight and the base height.
     */
    public Button withHeight(final int height) {
        this.height = height;
        super.setHeight(height);
        return this;
    }

    public Button withText(final String text) {
        super.setText(text);
        return this;
    }

    /**
     * Pins minimum, preferred and maximum to one size so layouts cannot stretch or shrink the
     * button.
     */
    public Button withSize(final Dimension dimension) {
        super.setMinimumSize(dimension);
        super.setPreferredSize(dimension);
        super.setMaximumSize(dimension);
        return this;
    }

    public Button withIcon(final Icon icon) {
        setIcon(icon);
        return this;
    }

    public Button withIconMargin(int margin){
        setIconMargin(margin);
        return this;
    }

    public Button withRolloverIcon(final Icon icon) {
        super.setRolloverIcon(icon);
        return this;
    }

    public Button withDisabledIcon(final Icon icon) {
        super.setDisabledIcon(icon);
        return this;
    }

    /**
     * Updates both the stored font returned by getDefaultFont and the font set on the component.
     */
    public Button withFont(final Font font) {
        this.font = font;
        super.setFont(font);
        return this;
    }

    public Button withArc(final int arc) {
        setArc(arc);
        return this;
    }

    /**
     * Changes only the stored enabled text colour, so it takes effect wherever the base class
     * reads getEnabledTextColor; the disabled, hovered and clicked text colours are untouched.
     */
    public Button withTextColor(final Color textColor) {
        this.enabledTextColor = textColor;
        return this;
    }

    /**
     * Medium preset: height 32 with the factory's default regular font.
     */
    public Button withMSize() {
        return this.withHeight(32).withFont(FontFactory.createRegular());
    }

    public Button withSSize() {
        // Small preset: height 28 with a regular font of size 14.
        return this.withHeight(28).withFont(FontFactory.createRegular(14));
    }

    public Button withXSSize() {
        // Extra-small preset: height 24 with the default regular font, so it differs from the
        // medium preset only in height.
        return this.withHeight(24).withFont(FontFactory.createRegular());
    }

    public Button withEnabledColor(final Color enabledColor) {
        // Changes only the stored field, which the base class reads through getEnabledColor.
        this.enabledColor = enabledColor;
        return this;
    }

    public Button withHoveredColor(Color hoveredColor) {
        // Changes only the stored hover fill, read through getHoveredColor.
        this.hoveredColor = hoveredColor;
        return this;
    }

    public Button withHoveredTextColor(Color hoveredTextColor) {
        this.hoveredTextColor = hoveredTextColor;
        return this;
    }
}
