/*
 * Shows a modal-style dark dialog asking for the password of an encrypted settings file.
 * buildContent stacks an explanatory label above a password field in one column, adds a default OK
 * button and a Cancel button, then recolours both controls for the dark theme. getPassword hands
 * back the entered characters only after the dialog was approved.
 */
package com.eviware.soapui.ui.support.dialogs;

import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.textfield.PasswordField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldStyle;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SettingsPasswordPrompt extends DarkDialog {
    /**
     * Protected so subclasses can change the prompt text after buildContent has created it.
     */
    protected JLabel label;
    private PasswordField password;

    public SettingsPasswordPrompt() {
        super("File Decryption", null);
    }

    @Override
    public JComponent buildContent() {
        label = new JLabel("The settings file is encrypted. Please specify a password for decryption:");
        password = TextFieldFactory.createPasswordTextField();

        panel = new JPanel(new MigLayout(
                "wrap",
                GlobalStyles.Gap.DOUBLE_AND_HALF + "[fill]" + GlobalStyles.Gap.DOUBLE_AND_HALF,
                GlobalStyles.Gap.BASE + "[fill]" + GlobalStyles.Gap.BASE + "[fill]" + GlobalStyles.Gap.BASE
        ));
        panel.add(label);
        panel.add(password);

        okButton = addDefaultButton();
        addCancelButton();

        initColors();
        return panel;
    }

    public char[] getPassword() {
        // A cancelled or dismissed dialog yields null, so callers must check for null before using
        // the result.
        if (isApproved()) {
            return password.getPassword();
        }
        return null;
    }

    private void initColors() {
        label.setForeground(GlobalColors.ASH);
        // An anonymous style overrides only the colours, first taking the parent defaults and then
        // replacing text, background and both border states with dark-theme values.
        TextFieldStyle textFieldStyle = new TextFieldStyle() {
            @Override
            protected void initColors() {
                super.initColors();
                foregroundColor = GlobalColors.ASH;
                backgroundColor = GlobalColors.SMOOTH_DARK;
                borderColor = GlobalColors.LIGHT_SLATE_GRAY;
                borderActiveColor = GlobalColors.ASH;
            }
        };
        // A white caret stays visible against the dark field background.
        password.setCaretColor(Color.WHITE);
        password.withStyle(textFieldStyle);
    }
}
