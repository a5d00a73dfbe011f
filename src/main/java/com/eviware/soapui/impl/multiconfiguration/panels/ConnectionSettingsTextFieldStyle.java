/*
 * Changes one color of the base text field style.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.textfield.TextFieldStyle;

/**
 * Text fields of the connection settings on the dialog's background.
 */
class ConnectionSettingsTextFieldStyle extends TextFieldStyle {

    @Override
    protected void initColors() {
        // Runs first so the parent sets every color, and only the background is replaced after it.
        super.initColors();
        backgroundColor = GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR;
    }
}
