/*
 * Static helpers that build the project's text inputs with their standard look. The factory turns
 * on the outline for the TextField and PasswordField variants and can seed their text, columns or
 * hidden-password mode. Spinners are built as JThemedSpinner, whose editor background and text
 * colours follow its enabled state. styleFormattedTextField applies fixed colours and swaps its
 * border between plain and active on focus and hover.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FileTextField;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;
import com.welvitro.soapui.ui.components.textfield.spinner.CustomSpinnerUI;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

public class TextFieldFactory {

    /**
     * @return a new TextField with default style
     */
    public static TextField createTextField() {
        return new TextField().withBorder(true);
    }

    /**
     * @return a new PasswordField with default style
     */
    public static PasswordField createPasswordField() {
        return new PasswordField().withBorder(true);
    }

    public static PasswordField createPasswordField(int columns) {
        return new PasswordField().withBorder(true).withColumns(columns);
    }

    public static PasswordField createPasswordField(String content) {
        PasswordField passwordField = createPasswordField();
        passwordField.setText(content);
        return passwordField;
    }

    /**
     * setText runs after withBorder, so non-empty content marks the field as holding input rather
     * than a hint.
     */
    public static TextField createTextField(String content) {
        TextField textField = createTextField();
        textField.setText(content);
        return textField;
    }

    public static TextField createTextField(int columns) {
        return new TextField().withBorder(true).withColumns(columns);
    }

    public static PasswordField createPasswordTextField() {
        // The hidden-password mode is applied through the field's inherited setHidePassword.
        return createPasswordField().withHidePassword(true);
    }

    public static FileTextField createFileTextField() {
        return new FileTextField();
    }

    public static HintTextField createHintTextField(String hintText) {
        return new HintTextField(hintText);
    }

    public static JSpinner createNumberSpinner(int value, int minimum, int maximum, int stepSize) {
        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= value <= maximum;
        // for example value 5 with range 1 to 10 and step 1 is accepted.
        return createSpinner(new SpinnerNumberModel(value, minimum, maximum, stepSize));
    }

    public static JSpinner createSpinner(SpinnerModel model) {

        JSpinner spinner = new JThemedSpinner(model);

        // This routes through JThemedSpinner.setEnabled, which paints the editor with the enabled
        // colours.
        spinner.setEnabled(true);

        return spinner;
    }

    /**
     * Applies the default colors and border to the textfield.
     *
     * @param textField     the field to style
     * @param preferredSize the desired size of the field
     * @return the styled textfield
     */
    public static JFormattedTextField styleFormattedTextField(JFormattedTextField textField, Dimension preferredSize) {

        // Both borders share the same horizontal padding of GlobalStyles.Gap.BASE on each side;
        // only the line colour differs, so the text does not shift when they swap.
        final Border simpleBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR),
                BorderFactory.createEmptyBorder(0, GlobalStyles.Gap.BASE, 0, GlobalStyles.Gap.BASE));

        final Border activeBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR_ACTIVE),
                BorderFactory.createEmptyBorder(0, GlobalStyles.Gap.BASE, 0, GlobalStyles.Gap.BASE));

        textField.setPreferredSize(preferredSize);
        textField.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        textField.setBackground(GlobalStyles.TextField.ENABLED_COLOR);
        textField.setBorder(simpleBorder);

        // Each call adds another focus listener and another mouse listener to the field.
        textField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textField.setBorder(activeBorder);
            }

            public void focusLost(FocusEvent e) {
                textField.setBorder(simpleBorder);
            }
        });

        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover shows the active border even on an unfocused field.
                textField.setBorder(activeBorder);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A focused field keeps the active border when the mouse leaves; focus loss alone
                // restores the plain border.
                if (!textField.hasFocus()) {
                    textField.setBorder(simpleBorder);
                }
            }
        });

        return textField;
    }

    /**
     * A spinner that colours its editor by enabled state and uses CustomSpinnerUI.
     */
    static class JThemedSpinner extends JSpinner {
        public JThemedSpinner(SpinnerModel model){
            // The JSpinner constructor calls createEditor, so the editor already exists before the
            // border and UI are set.
            super(model);

            setBorder(BorderFactory.createLineBorder(GlobalStyles.TextField.BORDER_COLOR));

            setUI(new CustomSpinnerUI());
        }

        @Override
        protected JComponent createEditor(SpinnerModel model) {

            // Date, list and number models get the matching standard editor, recoloured below. Any
            // other model type returns a plain DefaultEditor before that recolouring.
            JSpinner.DefaultEditor editor = null;

            if (model instanceof SpinnerDateModel) {
                editor = new JSpinner.DateEditor(this);
            } else if (model instanceof SpinnerListModel) {
                editor = new JSpinner.ListEditor(this);
            } else if (model instanceof SpinnerNumberModel) {

                // The number editor also recolours itself whenever its own enabled state changes,
                // not only through the spinner's setEnabled.
                editor = new JSpinner.NumberEditor(this) {
                    @Override
                    public void setEnabled(boolean enabled) {
                        super.setEnabled(enabled);
                        updateEnabledColors( this, enabled );
                    }
                };

            } else {
                return new JSpinner.DefaultEditor(this);
            }

            // During construction this uses the spinner's default enabled state.
            updateEnabledColors( editor, this.isEnabled() );

            return editor;
        }

        private void updateEnabledColors( JSpinner.DefaultEditor editor, boolean enabled ){
            // The editor panel and its text field are both painted, so no background from either
            // shows through.
            JFormattedTextField currentField = editor.getTextField();

            if( enabled ){
                editor.setBackground(GlobalStyles.TextField.ENABLED_COLOR );
                currentField.setBackground(GlobalStyles.TextField.ENABLED_COLOR);
                currentField.setForeground(GlobalStyles.getDefaultFontColor());
            } else {
                editor.setBackground(GlobalStyles.TextField.DISABLED_COLOR );
                currentField.setBackground(GlobalStyles.TextField.DISABLED_COLOR );
                currentField.setForeground(GlobalStyles.Common.DISABLED_TEXT_COLOR);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // The cast holds for editors made by createEditor, which are all DefaultEditor
            // instances.
            JSpinner.DefaultEditor editor = ((JSpinner.DefaultEditor)getEditor());
            updateEnabledColors( editor, enabled );
        }
    }
}
