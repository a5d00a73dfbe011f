/*
 * Central style table for the Swing UI. A private palette of Color constants is defined once, and
 * nested classes expose it by UI role, so roles that share a palette entry share one Color
 * instance and change together. Static methods add shared colors, the border arc, a title font and
 * prebuilt ComboBoxStyle objects. Methods that call new build a fresh object on every call.
 */
package com.welvitro.ready.ui.style;

import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class GlobalStyles {
    /**
     * Private palette: editing an entry changes every role mapped to it. WHITE repeats
     * GlobalColors.WHITE's value but is its own instance.
     */
    private static final Color WHITE = new Color(0xFFFFFF);
    private static final Color TEXT = new Color(0x2B2B2B);
    private static final Color TEXT_SECONDARY = new Color(0x6B6F75);
    private static final Color TEXT_DISABLED = new Color(0xA3A7AD);
    private static final Color TEXT_HINT = new Color(0x9A9EA4);
    private static final Color BORDER = new Color(0xD5D8DC);
    private static final Color BORDER_LIGHT = new Color(0xE6E8EB);
    private static final Color BORDER_INPUT = new Color(0xC4C8CD);
    private static final Color SURFACE_ALT = new Color(0xF6F7F8);
    private static final Color SURFACE_HEADER = new Color(0xEFF1F3);
    private static final Color SURFACE_DISABLED = new Color(0xF0F1F2);
    private static final Color HOVER = new Color(0xEAF2FB);
    private static final Color SELECTED = new Color(0xD6E6F7);
    private static final Color ACCENT = new Color(0x1F6FC5);
    private static final Color ACCENT_DARK = new Color(0x15528F);
    private static final Color ERROR = new Color(0xD0342C);
    private static final Color SUCCESS = new Color(0x2E8540);
    /**
     * Alpha 0 makes it fully transparent whatever its RGB; exposed through getTransparent.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    public static class Common {
        public static final Color BACKGROUND_COLOR = WHITE;
        public static final Color ALTERNATIVE_BACKGROUND_COLOR = SURFACE_ALT;
        public static final Color BACKGROUND_HOVERED_COLOR = HOVER;
        public static final Color BACKGROUND_SELECTED_COLOR = SELECTED;
        public static final Color BORDER_COLOR = BORDER;
        public static final Color LIGHT_BORDER_COLOR = BORDER_LIGHT;
        public static final Color ENABLED_TEXT_COLOR = TEXT;
        public static final Color DISABLED_TEXT_COLOR = TEXT_DISABLED;
        public static final Color ERROR_TEXT_COLOR = ERROR;
        public static final Color PASSED_TEXT_COLOR = SUCCESS;
        public static final Color HYPERLINK_COLOR = ACCENT;
        public static final Color INSPECTOR_HEADER_BACKGROUND = SURFACE_HEADER;
    }

    public static class Fonts {
        public static final Color REGULAR_COLOR = TEXT;
        public static final Color LIGHT_COLOR = TEXT_SECONDARY;

        public static Font createRegular(int size) {
            return FontFactory.createRegular(size);
        }
    }

    public static class Gap {
        /**
         * Spacing steps built on BASE: HALF is 8 / 2 = 4, and DOUBLE_AND_HALF is 8 × 2.5 = 20.
         */
        public static final int HALF = 4;
        public static final int BASE = 8;
        public static final int DOUBLE_AND_HALF = 20;
    }

    public static class Borders {
        public static final Color DEFAULT_COLOR = BORDER;
    }

    public static class Button {
        public static final Color LINK_COLOR = ACCENT;
        public static final Color LINK_HOVERED_COLOR = ACCENT_DARK;
    }

    public static class CheckBoxes {
        public static final Color BORDER_COLOR = BORDER_INPUT;
        public static final Color HOVERED_SELECTED_COLOR = ACCENT;
    }

    public static class Dialog {
        public static final Color DIALOG_BACKGROUND_COLOR = WHITE;
        public static final Color DARK_BACKGROUND_COLOR = SURFACE_ALT;
    }

    public static class TextField {
        public static final Color BORDER_COLOR = BORDER_INPUT;
        public static final Color BORDER_COLOR_ACTIVE = ACCENT;
        public static final Color ENABLED_COLOR = WHITE;
        public static final Color DISABLED_COLOR = SURFACE_DISABLED;
    }

    public static class SearchField {
        public static final Color BACKGROUND_COLOR = WHITE;
        public static final Color BORDER_COLOR = BORDER_INPUT;
        public static final Color PLACEHOLDER_TEXT_COLOR = TEXT_HINT;
    }

    public static class Table {
        public static final Color BACKGROUND_COLOR = WHITE;
        public static final Color HEADER_BACKGROUND_COLOR = SURFACE_HEADER;
        public static final Color HEADER_GRID_COLOR = BORDER;
    }

    public static class TabbedPaneControl {
        public static final Color SELECTED_BORDER_COLOR = BORDER;
    }

    public static class NavigatorStyle {
        public static final Color SELECTED_BACKGROUND_COLOR = SELECTED;
        public static final Color SELECTED_FOREGROUND_COLOR = TEXT;
    }

    public static class DesktopPanelStyles {
        public static final Color BORDER_COLOR = BORDER;

        /**
         * A new RoundedCornerBorder on each call, using BORDER and the arc from defaultBorderArc
         * (4), so changing that method changes this border too.
         */
        public static Border roundedBorder() {
            return new RoundedCornerBorder(BORDER_COLOR, defaultBorderArc());
        }
    }

    public static class AddFlyoutMenu {
        public static final Color BACKGROUND_COLOR = WHITE;
        public static final Color BORDER_COLOR = BORDER;
        public static final Color CONTENT_BUTTON_BORDER_COLOR = BORDER_LIGHT;
        public static final Color EXPANDED_AREA_BACKGROUND_COLOR = SURFACE_ALT;
        public static final Color HEADER_TEXT_COLOR = TEXT;
        public static final Color SEARCH_FIELD_BACKGROUND_COLOR = WHITE;
        public static final Color SEARCH_FIELD_FOREGROUND_COLOR = TEXT;
    }

    public static class Onboarding {
        /**
         * These are not drawn from the palette. PAINT_COLOR has its own value, and HIGHLIGHT_COLOR
         * repeats GlobalColors.PARADISE_BEACH_WATER's value in a separate instance.
         */
        public static final Color PAINT_COLOR = new Color(0x1A1D21);
        public static final Color HIGHLIGHT_COLOR = new Color(0x4FA3E0);
        public static final Color MESSAGE_BORDER_COLOR = BORDER;
        public static final Color POPUP_BORDER_COLOR = BORDER;
    }

    public static class ReadyApiStyles {
        public static class Colors {
            /**
             * Passed and failed each come in a standard and a COLOR_BLIND variant; the caller
             * chooses which to use.
             */
            public static final Color TEST_PASSED = new Color(0xCFEBD4);
            public static final Color TEST_FAILED = new Color(0xF7D4D2);
            public static final Color TEST_PASSED_COLOR_BLIND = new Color(0xCCE0F2);
            public static final Color TEST_FAILED_COLOR_BLIND = new Color(0xFCE0C4);
            public static final Color TEST_CANCELED = new Color(0x7D828A);
        }
    }

    public static Color getTransparent() {
        return TRANSPARENT;
    }

    /**
     * defaultBorderColor and getDefaultBorderColor return the same BORDER instance, so either name
     * gives an identical result.
     */
    public static Color defaultBorderColor() {
        return BORDER;
    }

    public static Color getDefaultBorderColor() {
        return BORDER;
    }

    public static Color getDefaultFontColor() {
        return TEXT;
    }

    public static Color defaultPanelBackgroundColor() {
        return WHITE;
    }

    /**
     * The three panel backgrounds build a new Color on each call, so compare them with equals, not
     * ==.
     */
    public static Color infoPanelBackgroundColor() {
        return new Color(0xE8F1FB);
    }

    public static Color warningPanelBackgroundColor() {
        return new Color(0xFFF4DC);
    }

    public static Color errorPanelBackgroundColor() {
        return new Color(0xFDE8E7);
    }

    /**
     * The shared arc for rounded borders; roundedBorder reads it on each call.
     */
    public static int defaultBorderArc() {
        return 4;
    }

    /**
     * A new semibold font of size 14 from FontFactory on each call.
     */
    public static Font titleFont() {
        return FontFactory.createSemibold(14);
    }

    /**
     * The six styles from here to getServiceVSetupViewComboBoxStyle have identical values: a white
     * background and the input border. Each is its own method and builds a new ComboBoxStyle per
     * call, so editing one method restyles only its callers.
     */
    public static ComboBoxStyle getDefaultComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    public static ComboBoxStyle getGitPanelComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    public static ComboBoxStyle getDataTypeComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    public static ComboBoxStyle getPaginationComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    public static ComboBoxStyle getAuthComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    public static ComboBoxStyle getServiceVSetupViewComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_INPUT);
    }

    /**
     * Table combo boxes differ only in using the lighter border.
     */
    public static ComboBoxStyle getTableComboBoxStyle() {
        return comboBoxStyle(WHITE, BORDER_LIGHT);
    }

    /**
     * Toolbar drop-downs differ in using the SURFACE_ALT background with the standard BORDER.
     */
    public static ComboBoxStyle getToolbarDropDownStyle() {
        return comboBoxStyle(SURFACE_ALT, BORDER);
    }

    /**
     * Fills the five fixed parts: the hover and selected backgrounds, regular text, ACCENT as the
     * hovered text, and FontFactory.createRegular() with no size, called anew each time. Only the
     * background and border vary between styles.
     */
    private static ComboBoxStyle comboBoxStyle(Color background, Color border) {
        return new ComboBoxStyle(background, HOVER, SELECTED, border, TEXT, ACCENT, FontFactory.createRegular());
    }
}
