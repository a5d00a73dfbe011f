/*
 * Gives the import-API panel the same background colour that dialogs use, taken from GlobalStyles.
 */
package com.welvitro.ready.ui.style;

import java.awt.Color;

public class ImportApiDefinitionStyle {
    public static final Color MAIN_PANEL_BACKGROUND = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
}
