/*
 * Runs one set of checks on both the text field and the password field from the factory. It covers
 * a hint shown while the real text is empty, the active border on focus, an error-coloured border
 * while required that lightens on hover, and error-mode colours. Focus and mouse changes are
 * handed straight to the field's listeners, so no window or real focus is needed, and the whole
 * test runs on the event thread.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TextFieldTest {

    /**
     * Reads the document rather than getText, because getText gives "" while the hint is in the
     * document.
     */
    private static String shown(JTextComponent f) throws Exception {
        return f.getDocument().getText(0, f.getDocument().getLength());
    }

    /**
     * Expects a CompoundBorder whose outer border is a LineBorder; any other border fails with a
     * ClassCastException.
     */
    private static Color borderColor(JTextComponent f) {
        return ((LineBorder) ((CompoundBorder) f.getBorder()).getOutsideBorder()).getLineColor();
    }

    private static void focus(JTextComponent f, boolean gained) {
        FocusEvent e = new FocusEvent(f, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
        for (FocusListener l : f.getFocusListeners()) {
            if (gained) {
                l.focusGained(e);
            } else {
                l.focusLost(e);
            }
        }
    }

    private static void mouse(JTextComponent f, boolean entered) {
        MouseEvent e = new MouseEvent(f, entered ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false);
        for (MouseListener l : f.getMouseListeners()) {
            if (entered) {
                l.mouseEntered(e);
            } else {
                l.mouseExited(e);
            }
        }
    }

    /**
     * The setters are passed in as consumers, so one method covers both field classes. The field
     * must start empty and unfocused.
     */
    private static void checkModes(JTextComponent f, Consumer<String> hint, Consumer<Boolean> required, Consumer<Boolean> error) throws Exception {
        hint.accept("Enter value");
        assertEquals("Enter value", shown(f));
        assertEquals("", f.getText());
        assertEquals(GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR, f.getForeground());

        focus(f, true);
        // Gaining focus removes the hint and switches to the active border.
        assertEquals("", shown(f));
        assertEquals(GlobalStyles.TextField.BORDER_COLOR_ACTIVE, borderColor(f));
        f.setText("abc");
        focus(f, false);
        assertEquals("abc", f.getText());
        assertEquals(GlobalStyles.Common.ENABLED_TEXT_COLOR, f.getForeground());
        // Emptying the field and losing focus brings the hint back, while getText stays "".
        f.setText("");
        focus(f, false);
        assertEquals("Enter value", shown(f));
        assertEquals("", f.getText());

        required.accept(true);
        // A required field that is still empty gets the error-coloured border, which turns light
        // on hover and returns on exit.
        assertEquals(GlobalStyles.Common.ERROR_TEXT_COLOR, borderColor(f));
        mouse(f, true);
        assertEquals(GlobalStyles.Fonts.LIGHT_COLOR, borderColor(f));
        mouse(f, false);
        assertEquals(GlobalStyles.Common.ERROR_TEXT_COLOR, borderColor(f));
        required.accept(false);
        assertEquals(GlobalStyles.TextField.BORDER_COLOR, borderColor(f));

        error.accept(true);
        // The text is set after error mode is turned on, and the error colours still apply.
        f.setText("bad");
        assertEquals(GlobalStyles.errorPanelBackgroundColor(), f.getBackground());
        assertEquals(GlobalStyles.Common.ERROR_TEXT_COLOR, f.getForeground());
        error.accept(false);
        assertEquals(GlobalStyles.TextField.ENABLED_COLOR, f.getBackground());
        assertEquals(GlobalStyles.Common.ENABLED_TEXT_COLOR, f.getForeground());
    }

    @Test
    void textAndPasswordFieldsShowHintRequiredAndErrorModes() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                TextField text = TextFieldFactory.createTextField();
                checkModes(text, text::setHintText, text::setRequired, text::setErrorMode);
                PasswordField password = TextFieldFactory.createPasswordField();
                checkModes(password, password::setHintText, password::setRequired, password::setErrorMode);
            } catch (Exception e) {
                // Checked exceptions are wrapped so the lambda fits Runnable; invokeAndWait
                // rethrows the error wrapped in an InvocationTargetException, which fails the
                // test.
                throw new AssertionError(e);
            }
        });
    }
}
