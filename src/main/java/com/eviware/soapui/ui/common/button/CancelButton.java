package com.eviware.soapui.ui.common.button;

import javax.swing.JButton;

/**
 * Marks the button that cancels a dialog, so dialogs can place it where the platform expects.
 */
public class CancelButton extends JButton {
}
