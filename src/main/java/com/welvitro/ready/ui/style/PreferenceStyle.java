/*
 * Maps each part of the preferences panel to a shared GlobalStyles colour, so the panel follows
 * the global theme. A selected item gets a hyperlink-coloured border and the selected background.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

public class PreferenceStyle {
    public static final Color MAIN_PANEL_BACKGROUND = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
    public static final Color LEFT_PANEL_BACKGROUND = GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR;
    public static final Color TITLE_FOREGROUND = GlobalStyles.Common.ENABLED_TEXT_COLOR;
    public static final Color USUAL_FOREGROUND = GlobalStyles.Fonts.LIGHT_COLOR;
    public static final Color BORDER_COLOR = GlobalStyles.Common.BORDER_COLOR;
    public static final Color SELECTED_BORDER_COLOR = GlobalStyles.Common.HYPERLINK_COLOR;
    public static final Color SELECTED_ITEM_COLOR = GlobalStyles.Common.BACKGROUND_SELECTED_COLOR;
    /**
     * A deselected item has the left panel's own background, so only the selected item stands out.
     */
    public static final Color DESELECTED_ITEM_COLOR = LEFT_PANEL_BACKGROUND;
}
