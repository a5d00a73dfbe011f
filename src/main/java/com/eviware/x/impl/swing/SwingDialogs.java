/*
 * Builds the button bars of ExtendedJDialog message dialogs. Standard buttons close the dialog
 * with their ButtonType. Custom options store themselves as the dialog's value and close it with
 * OK. Both kinds share createButtonBar and addButton, which put the buttons in alternate
 * FormLayout columns and make the primary one the dialog's default button.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.MessageSupport;
import com.jgoodies.forms.layout.FormLayout;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base of the application's message dialogs: builds their button bars. Each bar is a FormLayout
 * row whose first column is a growing gap, so the buttons sit on the right and further controls
 * can be inserted in front of them.
 */
public class SwingDialogs {

    protected static final MessageSupport messages = MessageSupport.getMessages(SwingDialogs.class);

    private static final String BUTTON_GAP = "6px";

    protected final Component parent;

    public SwingDialogs(Component parent) {
        this.parent = parent;
    }

    protected JPanel buildButtonBar(ExtendedJDialog dialog, ButtonType... buttons) {
        // Recorded so getIntOption can map the pressed button back to its position.
        dialog.setButtons(buttons);
        JPanel buttonBar = createButtonBar(buttons.length);
        for (int i = 0; i < buttons.length; i++) {
            // The first standard button is primary, so Enter triggers it as the default button.
            addButton(dialog, buttonBar, i, i == 0, new CloseDialogAction(buttons[i], dialog));
        }
        return buttonBar;
    }

    /**
     * One button per option, in the order given. A button stores its option as the dialog's value
     * and closes the dialog. The initial option's button is the default one.
     */
    protected JPanel buildCustomButtonBar(ExtendedJDialog dialog, Object[] options, String initialOption) {
        JPanel buttonBar = createButtonBar(options.length);
        for (int i = 0; i < options.length; i++) {
            Object option = options[i];
            // If no option equals initialOption, none is primary. Among equal duplicates the last
            // one ends up as the default button, since each later call replaces it.
            boolean primary = initialOption == null ? i == 0 : initialOption.equals(option);
            addButton(dialog, buttonBar, i, primary, new AbstractAction(String.valueOf(option)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.setValue(option);
                    dialog.close(ButtonType.OK);
                }
            });
        }
        return buttonBar;
    }

    private static JPanel createButtonBar(int buttonCount) {
        StringBuilder columns = new StringBuilder("default:grow");
        for (int i = 0; i < buttonCount; i++) {
            // Example: three buttons give default:grow, pref, 6px, pref, 6px, pref.
            columns.append(i == 0 ? "" : ", " + BUTTON_GAP).append(", pref");
        }
        JPanel buttonBar = new JPanel(new FormLayout(columns.toString(), "pref"));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
        return buttonBar;
    }

    private static void addButton(ExtendedJDialog dialog, JPanel buttonBar, int index, boolean primary,
            AbstractAction action) {
        Button button = ButtonFactory.createModalDialogButton(primary).withAction(action);
        // Column 2*index+2 skips the leading gap and the 6px gaps: indexes 0, 1 and 2 go to
        // columns 2, 4 and 6 of row 1.
        buttonBar.add(button, (2 * index + 2) + ", 1");
        if (primary) {
            dialog.getRootPane().setDefaultButton(button);
        }
    }
}
