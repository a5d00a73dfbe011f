/*
 * Password field that reuses JUndoableTextField's undo wiring and switches between plain and
 * masked display by changing the echo character.
 */
package com.eviware.soapui.support.components;

import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 * Password field with the same undo and redo support as JUndoableTextField. The text is shown in
 * plain until setHidePassword(true) masks it.
 */
public class JUndoablePasswordField extends JPasswordField {
    private static final char DEFAULT_ECHO_CHAR = '\u2022';

    public JUndoablePasswordField() {
        JUndoableTextField.installUndo(this);
        // JPasswordField masks by default, so the echo character is cleared here.
        setHidePassword(false);
    }

    public void setHidePassword(boolean hidePassword) {
        // An echo character of 0 makes JPasswordField show the typed characters as they are.
        setEchoChar(hidePassword ? getMaskChar() : (char) 0);
    }

    private static char getMaskChar() {
        // The look and feel's echo character is used when it defines one as a Character; otherwise
        // DEFAULT_ECHO_CHAR.
        Object echoChar = UIManager.get("PasswordField.echoChar");
        return echoChar instanceof Character ? (Character) echoChar : DEFAULT_ECHO_CHAR;
    }
}
