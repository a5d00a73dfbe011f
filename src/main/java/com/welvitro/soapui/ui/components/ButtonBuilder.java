/*
 * Describes a button's look as plain values. The private helpers colors() and size() fill the
 * colour fields for every state and the height, minimum width and margin. Each public static
 * factory starts from one of the base palettes (secondary(), primary(), flat() or the popup
 * palette) and then adjusts size, rounding or colours. A caller may add an action with
 * withAction() and then call build(), which passes the whole builder to the Button constructor;
 * the getters expose every field for reading.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;

/**
 * Holds the colours, fonts and sizes of a Button. The static factories give the application's
 * button kinds: secondary (white), primary (accent), flat (transparent until hovered) and the
 * flyout menu style.
 */
public class ButtonBuilder {
    /**
     * Hover and click background used only by the close variant of titleBarButton(), where the
     * text also turns white.
     */
    private static final Color CLOSE_HOVERED_COLOR = new Color(0xE81123);
    /**
     * Builders whose factory never calls size() keep this height, a margin of 12 and a minimum
     * width of 0.
     */
    private static final int DEFAULT_HEIGHT = 28;
    private static final int DIALOG_HEIGHT = 32;
    private static final int SMALL_HEIGHT = 24;
    private static final int DIALOG_MIN_WIDTH = 80;

    String text;
    Action action;
    boolean enabled = true;
    boolean rounded = true;
    Font font = FontFactory.createRegular();
    Color enabledColor;
    Color enabledBorderColor;
    Color enabledTextColor;
    Color disabledColor;
    Color disabledBorderColor;
    Color disabledTextColor;
    Color hoveredColor;
    Color hoveredBorderColor;
    Color hoveredTextColor;
    Color clickedColor;
    Color clickedBorderColor;
    Color clickedTextColor;
    Color checkedColor;
    Color checkedBorderColor;
    Color checkedTextColor;
    Font checkedFont = FontFactory.createSemibold();
    /**
     * Zero unless a factory calls size(), so those buttons have no minimum width.
     */
    int minWidth;
    int height = DEFAULT_HEIGHT;
    int marginWidth = 12;

    /**
     * Private, so instances come only from the static factories and every builder has passed
     * through colors().
     */
    private ButtonBuilder() {
    }

    /**
     * Six inputs fill all fifteen state colours. The text colour is used in every enabled state,
     * the hovered border also serves clicked and checked, and the clicked background doubles as
     * the checked one. Example: secondary() gives clicked and checked both
     * BACKGROUND_SELECTED_COLOR with a BORDER_COLOR_ACTIVE border.
     */
    private ButtonBuilder colors(Color background, Color border, Color text, Color hovered, Color hoveredBorder, Color clicked) {
        enabledColor = background;
        enabledBorderColor = border;
        enabledTextColor = text;
        hoveredColor = hovered;
        hoveredBorderColor = hoveredBorder;
        hoveredTextColor = text;
        clickedColor = clicked;
        clickedBorderColor = hoveredBorder;
        clickedTextColor = text;
        checkedColor = clicked;
        checkedBorderColor = hoveredBorder;
        checkedTextColor = text;
        // The disabled colours ignore the arguments. flat() overrides two of them after this call,
        // so that order must stay.
        disabledColor = GlobalStyles.TextField.DISABLED_COLOR;
        disabledBorderColor = GlobalStyles.Common.LIGHT_BORDER_COLOR;
        disabledTextColor = GlobalStyles.Common.DISABLED_TEXT_COLOR;
        return this;
    }

    /**
     * Returns this so a factory can chain it after a base palette.
     */
    private ButtonBuilder size(int height, int minWidth, int marginWidth) {
        this.height = height;
        this.minWidth = minWidth;
        this.marginWidth = marginWidth;
        return this;
    }

    /**
     * White background with the common border. It is the base of white(), preference(), the white
     * toolbar and desktop buttons and non-primary dialog buttons.
     */
    private static ButtonBuilder secondary() {
        return new ButtonBuilder().colors(GlobalColors.WHITE, GlobalStyles.Common.BORDER_COLOR,
                GlobalStyles.Common.ENABLED_TEXT_COLOR, GlobalStyles.Common.BACKGROUND_HOVERED_COLOR,
                GlobalStyles.TextField.BORDER_COLOR_ACTIVE, GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
    }

    /**
     * Accent palette in which hover, click and their borders all use LINK_HOVERED_COLOR, while
     * only the enabled state uses LINK_COLOR; the font becomes semibold.
     */
    private static ButtonBuilder primary() {
        ButtonBuilder builder = new ButtonBuilder().colors(GlobalStyles.Button.LINK_COLOR, GlobalStyles.Button.LINK_COLOR,
                GlobalColors.WHITE, GlobalStyles.Button.LINK_HOVERED_COLOR, GlobalStyles.Button.LINK_HOVERED_COLOR,
                GlobalStyles.Button.LINK_HOVERED_COLOR);
        builder.font = FontFactory.createSemibold();
        return builder;
    }

    /**
     * Background and border are transparent until hovered or clicked. The hovered border stays
     * transparent too, so no outline ever shows.
     */
    private static ButtonBuilder flat() {
        Color transparent = GlobalStyles.getTransparent();
        ButtonBuilder builder = new ButtonBuilder().colors(transparent, transparent, GlobalStyles.Common.ENABLED_TEXT_COLOR,
                GlobalStyles.Common.BACKGROUND_HOVERED_COLOR, transparent, GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
        // Replaces the disabled colours that colors() just set, so a disabled flat button shows
        // only its disabled text colour.
        builder.disabledColor = transparent;
        builder.disabledBorderColor = transparent;
        return builder;
    }

    /**
     * Same builder as primary().
     */
    @Deprecated(forRemoval = true)
    public static ButtonBuilder dark() {
        return primary();
    }

    /**
     * Same builder as secondary().
     */
    @Deprecated(forRemoval = true)
    public static ButtonBuilder light() {
        return secondary();
    }

    public static ButtonBuilder white() {
        return secondary();
    }

    /**
     * Secondary palette at the default height of 28 with the dialog minimum width of 80.
     */
    public static ButtonBuilder preference() {
        return secondary().size(DEFAULT_HEIGHT, DIALOG_MIN_WIDTH, 12);
    }

    public static ButtonBuilder defaultActionButton() {
        return primary().size(DEFAULT_HEIGHT, DIALOG_MIN_WIDTH, 12);
    }

    public static ButtonBuilder modalDialogPrimaryButton() {
        return modalDialogButton(true);
    }

    /**
     * Both kinds get the dialog height of 32 and a minimum width of 80, so primary and secondary
     * buttons in one dialog line up.
     */
    public static ButtonBuilder modalDialogButton(boolean isPrimaryButton) {
        return (isPrimaryButton ? primary() : secondary()).size(DIALOG_HEIGHT, DIALOG_MIN_WIDTH, 12);
    }

    /**
     * Primary palette at the default height with no minimum width.
     */
    public static ButtonBuilder screenLevelActionButton() {
        return primary();
    }

    public static ButtonBuilder borderlessButton() {
        return flat();
    }

    /**
     * Like borderlessButton() but with square corners.
     */
    public static ButtonBuilder flatButton() {
        ButtonBuilder builder = flat();
        builder.rounded = false;
        return builder;
    }

    /**
     * 16 high, with no minimum width or margin, and square.
     */
    public static ButtonBuilder dividerButton() {
        ButtonBuilder builder = flat().size(16, 0, 0);
        builder.rounded = false;
        return builder;
    }

    /**
     * Same settings as toolbarButton(): 24 high, at least 24 wide, with a margin of 4.
     */
    public static ButtonBuilder systemMenuButton() {
        return flat().size(SMALL_HEIGHT, SMALL_HEIGHT, 4);
    }

    /**
     * Square, 28 high and at least 40 wide.
     */
    public static ButtonBuilder titleBarButton(boolean isCloseButton) {
        ButtonBuilder builder = flat().size(DEFAULT_HEIGHT, 40, 12);
        builder.rounded = false;
        if (isCloseButton) {
            // Only hover and click change. The borders stay transparent and the checked state
            // keeps flat()'s selected background.
            builder.hoveredColor = CLOSE_HOVERED_COLOR;
            builder.clickedColor = CLOSE_HOVERED_COLOR;
            builder.hoveredTextColor = GlobalColors.WHITE;
            builder.clickedTextColor = GlobalColors.WHITE;
        }
        return builder;
    }

    public static ButtonBuilder toolbarButton() {
        return flat().size(SMALL_HEIGHT, SMALL_HEIGHT, 4);
    }

    /**
     * Secondary palette at 24 by at least 24, with a margin of 8 instead of the flat toolbar's 4.
     */
    public static ButtonBuilder toolbarWhiteButton() {
        return secondary().size(SMALL_HEIGHT, SMALL_HEIGHT, 8);
    }

    /**
     * Flyout palette at the dialog height of 32, with a margin of 8 and no minimum width; the
     * hovered and clicked borders reuse the flyout border colour.
     */
    public static ButtonBuilder popupMenuButton() {
        return new ButtonBuilder().colors(GlobalStyles.AddFlyoutMenu.BACKGROUND_COLOR, GlobalStyles.AddFlyoutMenu.BORDER_COLOR,
                GlobalStyles.Common.ENABLED_TEXT_COLOR, GlobalStyles.Common.BACKGROUND_HOVERED_COLOR,
                GlobalStyles.AddFlyoutMenu.BORDER_COLOR, GlobalStyles.Common.BACKGROUND_SELECTED_COLOR)
                .size(DIALOG_HEIGHT, 0, 8);
    }

    /**
     * Same builder as popupMenuButton().
     */
    @Deprecated(forRemoval = true)
    public static ButtonBuilder flyoutMenusButton() {
        return popupMenuButton();
    }

    /**
     * Gives the same values as white().
     */
    public static ButtonBuilder desktopRoundedButton() {
        return secondary();
    }

    public static ButtonBuilder desktopWhiteButton() {
        return secondary().size(SMALL_HEIGHT, SMALL_HEIGHT, 8);
    }

    /**
     * Same values as modalDialogButton(false).
     */
    @Deprecated(forRemoval = true)
    public static ButtonBuilder importApiDialogButton() {
        return secondary().size(DIALOG_HEIGHT, DIALOG_MIN_WIDTH, 12);
    }

    /**
     * Sets the action on this builder and returns it, so the call can sit between a factory call
     * and build().
     */
    public ButtonBuilder withAction(Action action) {
        this.action = action;
        return this;
    }

    /**
     * Each call constructs a new Button from the builder's current state.
     */
    public Button build() {
        return new Button(this);
    }

    public String getText() {
        return text;
    }

    public Action getAction() {
        return action;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRounded() {
        return rounded;
    }

    public Font getFont() {
        return font;
    }

    public Color getEnabledColor() {
        return enabledColor;
    }

    public Color getEnabledBorderColor() {
        return enabledBorderColor;
    }

    public Color getEnabledTextColor() {
        return enabledTextColor;
    }

    public Color getDisabledColor() {
        return disabledColor;
    }

    public Color getDisabledBorderColor() {
        return disabledBorderColor;
    }

    public Color getDisabledTextColor() {
        return disabledTextColor;
    }

    public Color getHoveredColor() {
        return hoveredColor;
    }

    public Color getHoveredBorderColor() {
        return hoveredBorderColor;
    }

    public Color getHoveredTextColor() {
        return hoveredTextColor;
    }

    public Color getClickedColor() {
        return clickedColor;
    }

    public Color getClickedBorderColor() {
        return clickedBorderColor;
    }

    public Color getClickedTextColor() {
        return clickedTextColor;
    }

    public Color getCheckedColor() {
        return checkedColor;
    }

    public Color getCheckedBorderColor() {
        return checkedBorderColor;
    }

    public Color getCheckedTextColor() {
        return checkedTextColor;
    }

    /**
     * Semibold by default; no factory changes it.
     */
    public Font getCheckedFont() {
        return checkedFont;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getHeight() {
        return height;
    }

    public int getMarginWidth() {
        return marginWidth;
    }
}
