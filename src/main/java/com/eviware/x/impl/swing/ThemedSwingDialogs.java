/*
 * Builds and shows modal, theme-aware dialogs for errors, information, confirmations, text,
 * password and option prompts, and custom button choices. Each public method picks a DialogType
 * and a button set, goes through the buildDialog overload chain that ends in the ten-argument
 * version, shows the result with UISupport.showDialog, and then reads the answer from the
 * ExtendedJDialog. buildDialog joins an icon-and-message panel from buildPanel with a button bar,
 * and can add a "don't ask" checkbox and a help button at the left of that bar. The dialog is
 * handed to the input components as their ValueListener, so it receives their change events and
 * later reports the chosen or typed value. Only showErrorMessage and showInfoMessage move
 * themselves onto the event dispatch thread.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.eviware.x.dialogs.XDialogs;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.FormLayout;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;
import com.welvitro.soapui.ui.components.textfield.PasswordField;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Swing dialog implementation that replaces the plain look of its superclass with themed icons,
 * shared background colours and factory-made buttons, fields and combo boxes.
 */
public class ThemedSwingDialogs extends SwingDialogs implements XDialogs {

    /**
     * Option prompts with fewer than this many values get a combo box; with 20 or more they get a
     * scrolling single-selection list.
     */
    private static final int THRESHOLD_LIST_INSTEAD_OF_COMBOBOX = 20;

    /**
     * Number of rows the option list shows before its scroll pane has to scroll.
     */
    private static final int MAX_LINES_IN_LIST = 10;

    /**
     * Plain-text messages longer than this are wrapped in a scroll pane; HTML messages are never
     * scrolled.
     */
    private static final int MAX_SYMBOLS_FOR_INFO_WITHOUT_SCROLL = 120;

    /**
     * Prefix checked by isHtml; the check is case-sensitive, so a message starting with "<HTML>"
     * is shown as plain text.
     */
    private static final String HTML_OPEN_TAG = "<html>";

    /**
     * Decides the icon on the left of the dialog and, in buildDialog and buildPanel, which input
     * widget and extra controls appear; several types share one icon.
     */
    private enum DialogType {
        QUESTION("/dialog-question-64.svg"),
        QUESTION_DONT_ASK("/dialog-question-64.svg"),
        INFO("/dialog-info-64.svg"),
        INFO_DONT_ASK("/dialog-info-64.svg"),
        WARNING("/dialog-warning-64.svg"),
        ERROR("/dialog-error-64.svg"),
        PROMPT("/dialog-question-64.svg"),
        PROMPT_PWD("/dialog-question-64.svg"),
        PROMPT_OPTIONS("/dialog-warning-64.svg"),
        CUSTOM_OPTIONS("/dialog-question-64.svg"),;

        private final String imagePath;

        DialogType(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * In a dark theme the path gets a suffix, so "/dialog-info-64.svg" becomes
         * "/dialog-info-64-darktheme.svg".
         */
        Icon getImage() {
            return UISupport.createImageIcon(
                    ThemeUtils.isLightTheme() ? imagePath : imagePath.replace(".svg", "-darktheme.svg"));
        }
    }

    public ThemedSwingDialogs(Component parent) {
        super(parent);
    }

    @Override
    public void showErrorMessage(final String message) {
        try {
            // Swing components must be built on the event dispatch thread; off it, invokeAndWait
            // runs the same code there and makes the caller wait until the runnable returns.
            if (SwingUtilities.isEventDispatchThread()) {
                ExtendedJDialog extendedJDialog = buildDialog(DialogType.ERROR,
                        "Error", message, null, null, ButtonType.OK);
                UISupport.showDialog(extendedJDialog);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ExtendedJDialog extendedJDialog = buildDialog(DialogType.ERROR,
                                "Error", message, null, null, ButtonType.OK);
                        UISupport.showDialog(extendedJDialog);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including an interruption or an exception thrown inside the runnable,
            // is logged and swallowed, so callers never see an error from this method.
            Logging.logError(e);
        }
    }

    @Override
    public void showInfoMessage(final String message, final String title) {
        try {
            // Same thread handling as showErrorMessage, but with the info icon and a
            // caller-supplied title.
            if (SwingUtilities.isEventDispatchThread()) {
                ExtendedJDialog extendedJDialog = buildDialog(DialogType.INFO,
                        title, message, null, null, ButtonType.OK);
                UISupport.showDialog(extendedJDialog);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ExtendedJDialog extendedJDialog = buildDialog(DialogType.INFO,
                                title, message, null, null, ButtonType.OK);
                        UISupport.showDialog(extendedJDialog);
                    }
                });
            }
        } catch (Exception e) {
            Logging.logError(e);
        }
    }

    /**
     * Shared by all confirm overloads; a null parent makes the main frame the owner, and the help
     * button appears only when both helpUrl and urlDescription have content.
     */
    protected boolean isConfirmed(Component parent, String displayMessage, String title, String helpUrl,
            String urlDescription) {
        ExtendedJDialog dialog = buildDialog(parent, DialogType.QUESTION, title, displayMessage, null,
                null, null, helpUrl, urlDescription, ButtonType.YES, ButtonType.NO);
        UISupport.showDialog(dialog);

        return dialog.getBoolResult();
    }

    @Override
    public boolean confirm(String question, String title, String helpUrl, String urlDescription) {
        return isConfirmed(null, question, title, helpUrl, urlDescription);
    }

    @Override
    public boolean confirm(String question, String title) {
        return isConfirmed(null, question, title, null, null);
    }

    @Override
    public boolean confirm(final String question, final String title, final Component parent) {
        return isConfirmed(parent, question, title, null, null);
    }

    @Override
    public Boolean confirmOrCancel(String question, String title) {
        // Adds a Cancel button to Yes/No and returns the dialog's Boolean result rather than a
        // primitive.
        ExtendedJDialog dialog = buildDialog(DialogType.QUESTION, title, question, null, null, ButtonType.YES,
                ButtonType.NO, ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        return dialog.getResult();
    }

    @Override
    public int yesYesToAllOrNo(String question, String title) {
        // Offers Yes, All and No and returns the dialog's integer option for the pressed button.
        ExtendedJDialog dialog = buildDialog(DialogType.QUESTION, title, question, null, null, ButtonType.YES,
                ButtonType.ALL, ButtonType.NO);
        UISupport.showDialog(dialog);

        return dialog.getIntOption();
    }

    @Override
    public String prompt(String question, String title, String value) {
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT, title, question, value, null, ButtonType.OK,
                ButtonType.CANCEL);
        // Only this prompt overload makes the dialog non-resizable.
        dialog.setResizable(false);
        UISupport.showDialog(dialog);

        return dialog.getStringValue();
    }

    @Override
    public String prompt(String question, String title, String value, Font font) {
        // The font is applied to the text field by setupTextField; a null font keeps the field's
        // default.
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT, title, question, value, null, font, ButtonType.OK,
                ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        return dialog.getStringValue();
    }

    @Override
    public String prompt(String question, String title) {
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT, title, question, null, null, ButtonType.OK,
                ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        return dialog.getStringValue();
    }

    @Override
    public Object prompt(String question, String title, Object[] objects) {
        // PROMPT_OPTIONS needs a non-null array: buildPanel throws IllegalArgumentException for
        // null, before the dialog is shown.
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT_OPTIONS, title, question, null, objects, ButtonType.OK,
                ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        return dialog.getValue();
    }

    @Override
    public Object prompt(String question, String title, Object[] objects, String value) {
        // The value preselects the matching entry in the combo box or list; if the list holds no
        // equal entry it stays unselected.
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT_OPTIONS, title, question, value, objects, ButtonType.OK,
                ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        return dialog.getValue();
    }

    @Override
    public char[] promptPassword(String question, String title) {
        ExtendedJDialog dialog = buildDialog(DialogType.PROMPT_PWD, title, question, null, null, ButtonType.OK,
                ButtonType.CANCEL);
        UISupport.showDialog(dialog);

        String value = dialog.getStringValue();
        // A null string value becomes an empty array, so callers never receive null.
        return value == null ? new char[0] : value.toCharArray();
    }

    @Override
    public dontAskResult confirmDontAsk(String question, String title) {
        ExtendedJDialog dialog = buildDialog(DialogType.QUESTION_DONT_ASK, title, question, null, null, ButtonType.YES,
                ButtonType.NO);
        UISupport.showDialog(dialog);

        // Packs both the Yes/No answer and the state of the "don't show again" checkbox.
        return new dontAskResult(dialog.getBoolResult(), dialog.isDontAsk());
    }

    @Override
    public boolean showInfoMessageDontAsk(final String infoMessage, final String title, @Nullable String helpLinkText,
            @Nullable String helpLinkUrl) {

        // Uses the question type for its checkbox support; note helpLinkUrl and helpLinkText map
        // to helpUrl and urlDescription in that order. Only the checkbox state is returned, not
        // which button closed the dialog.
        ExtendedJDialog dialog = buildDialog(null, DialogType.QUESTION_DONT_ASK, title, infoMessage, null, null, null,
                helpLinkUrl, helpLinkText, ButtonType.OK);
        UISupport.showDialog(dialog);

        return dialog.isDontAsk();
    }

    /**
     * Returns the built dialog without showing it, so the caller must show it and read the result.
     * The button labels travel as values and no standard ButtonType is passed.
     */
    public ExtendedJDialog showOptionButtons(final String question, final String title, final String[] buttons,
            final String initialOption) {
        return buildDialog(DialogType.CUSTOM_OPTIONS, title, question, initialOption, buttons);
    }

    /**
     * The shorter overloads only fill in null for the parent, font and help link before reaching
     * the full version.
     */
    private ExtendedJDialog buildDialog(DialogType type, final String title, String message, final String value,
            Object[] values, ButtonType... buttons) {
        return buildDialog(null, type, title, message, value, values, null, buttons);
    }

    private ExtendedJDialog buildDialog(DialogType type, final String title, String message, final String value,
            Object[] values, Font font, ButtonType... buttons) {
        return buildDialog(null, type, title, message, value, values, font, buttons);
    }

    private ExtendedJDialog buildDialog(Component parent, DialogType type, final String title, String message,
            final String value, Object[] values, Font font, ButtonType... buttons) {
        return buildDialog(parent, type, title, message, value, values, font, null, null, buttons);
    }

    private ExtendedJDialog buildDialog(Component parent, DialogType type, final String title, String message,
            final String value, Object[] values, Font font, String helpUrl, String urlDescription,
            ButtonType... buttons) {

        // A null parent makes the main frame the owner; otherwise the window that contains the
        // parent is used.
        ExtendedJDialog extendedInfoDialog = new ExtendedJDialog(
                parent == null ? UISupport.getMainFrame() : SwingUtilities.getWindowAncestor(parent), title);
        extendedInfoDialog.setIconImages(UISupport.getFrameIcons());
        extendedInfoDialog.setModal(true);

        // Escape closes the dialog through CloseDialogAction.
        extendedInfoDialog.registerKeyboardAction(KeyEvent.VK_ESCAPE, new CloseDialogAction(null, extendedInfoDialog));

        JPanel panel = new JPanel(new BorderLayout());
        JPanel content = buildPanel(type, message, value, values, extendedInfoDialog, font);
        content.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        panel.add(content, BorderLayout.CENTER);
        JPanel buttonBar;
        // Custom dialogs build their buttons from the values array and the initial option instead
        // of from ButtonType values.
        if (type == DialogType.CUSTOM_OPTIONS) {
            buttonBar = buildCustomButtonBar(extendedInfoDialog, values, value);
        } else {
            buttonBar = buildButtonBar(extendedInfoDialog, buttons);
        }
        // The button bar must use a FormLayout, or this cast fails. A new column 1 is inserted and
        // the checkbox is added at cell "1 1" at index 0, so it sits left of the existing buttons;
        // the dialog listens to it to track the "don't ask" state.
        if (type == DialogType.QUESTION_DONT_ASK || type == DialogType.INFO_DONT_ASK) {
            ((FormLayout) buttonBar.getLayout()).insertColumn(1, FormFactory.DEFAULT_COLSPEC);
            JCheckBox checkBox = ButtonFactory.createCheckBox(messages.get("SwingDialogs.DontShowAgain"));
            checkBox.setSelected(false);
            checkBox.addActionListener(extendedInfoDialog);

            buttonBar.add(checkBox, "1 1", 0);
        }
        // Shows a help button only when both the URL and its description have content.
        if (StringUtils.hasContent(helpUrl) && StringUtils.hasContent(urlDescription)) {
            // With a checkbox in column 1, inserting a gap and then a default column at 1 gives
            // help button, gap, checkbox, then the original buttons.
            if (type == DialogType.QUESTION_DONT_ASK || type == DialogType.INFO_DONT_ASK) {
                ((FormLayout) buttonBar.getLayout()).insertColumn(1, FormFactory.RELATED_GAP_COLSPEC);
            }
            ((FormLayout) buttonBar.getLayout()).insertColumn(1, FormFactory.DEFAULT_COLSPEC);
            ShowOnlineHelpAction showOnlineHelpAction = new ShowOnlineHelpAction(null, helpUrl,
                    urlDescription);
            Button helpButton = ButtonFactory.createModalDialogButton(false).withAction(showOnlineHelpAction);
            // F1 triggers the same help action as the button.
            extendedInfoDialog.registerKeyboardAction(KeyEvent.VK_F1, showOnlineHelpAction);
            buttonBar.add(helpButton, "1 1", 0);
        }

        buttonBar.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        panel.add(buttonBar, BorderLayout.SOUTH);

        extendedInfoDialog.getRootPane().setContentPane(panel);

        // Width is at least 500; pack then sizes the dialog to its content.
        extendedInfoDialog.setMinimumSize(new Dimension(500, 0));
        extendedInfoDialog.setMaximumSize(new Dimension(800, 350));
        extendedInfoDialog.pack();

        // The backgrounds of the root pane and outer panel are set after pack.
        extendedInfoDialog.getRootPane().setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
        panel.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

        // Gives keyboard focus to the button whose label equals the initial option. This relies on
        // the custom bar holding its buttons in the same order as values; with no match no focus
        // is requested.
        if (type == DialogType.CUSTOM_OPTIONS) {
            for (int i = 0; i < values.length; i++) {
                Object v = values[i];
                if (value != null && value.equals(v)) {
                    buttonBar.getComponent(i).requestFocus();
                    break;
                }
            }
        }

        return extendedInfoDialog;
    }

    /**
     * The message sits in grid row 0 and any input widget in row 1, with the type icon to the west
     * of both.
     */
    private JPanel buildPanel(DialogType type, String message, String descriptionOrValue, Object[] values,
            ValueListener textFiledListener, Font font) {

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        panel.add(new JLabel(type.getImage()), BorderLayout.WEST);

        final JPanel workingArea = new JPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        workingArea.setLayout(new GridBagLayout());
        workingArea.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
        workingArea.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);

        // Weights of 1.0 let the message and input areas take up extra space; fill is changed per
        // widget below.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        // HTML text goes into a JLabel, which renders the markup but does not wrap or scroll.
        if (isHtml(message)) {
            JLabel messageComponent = new JLabel();
            messageComponent.setFocusable(false);
            messageComponent.setText(message);
            messageComponent.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
            workingArea.add(messageComponent, constraints);
        } else {
            // plain text logic
            JTextArea messageComponent = new JTextArea();
            messageComponent.setEditable(false);
            messageComponent.setLineWrap(true);
            messageComponent.setWrapStyleWord(true);
            messageComponent.setText(message);
            messageComponent.setBackground(GlobalStyles.Dialog.DIALOG_BACKGROUND_COLOR);
            // A 121-character message gets a scroll pane that fills both directions; a
            // 120-character one is added directly and only fills horizontally.
            if (message.length() > MAX_SYMBOLS_FOR_INFO_WITHOUT_SCROLL) {
                constraints.fill = GridBagConstraints.BOTH;
                CommonJScrollPane scrollPane = new CommonJScrollPane(messageComponent);
                workingArea.add(scrollPane, constraints);
            } else {
                workingArea.add(messageComponent, constraints);
            }
        }

        // Remains null unless an option prompt with fewer than 20 values is built; the listener
        // and initial selection for it are set further down.
        ComboBox<?> comboBox = null;
        constraints.gridx = 0;
        constraints.gridy = 1;

        if (type == DialogType.PROMPT_OPTIONS) {
            if (values == null) {
                throw new IllegalArgumentException("'values' must be an array");
            }
            // Example: 19 values give a combo box, and 20 values give a list that shows 10 rows at
            // a time.
            if (values.length < THRESHOLD_LIST_INSTEAD_OF_COMBOBOX) {
                comboBox = ComboBoxFactory.createComboBox(new DefaultComboBoxModel(values));
                constraints.fill = GridBagConstraints.HORIZONTAL;
                workingArea.add(comboBox, constraints);
            } else {
                JList<?> list = new JList<Object>(values);
                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                JScrollPane sp = new CommonJScrollPane(list);
                list.setVisibleRowCount(MAX_LINES_IN_LIST);
                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // The dialog listens to mouse and selection events on the list so it can record
                // the chosen value.
                list.addMouseListener(textFiledListener);
                constraints.fill = GridBagConstraints.BOTH;
                workingArea.add(sp, constraints);
                list.addListSelectionListener(textFiledListener);

                // The listener is attached before the initial selection, so preselecting the given
                // value, or the first entry when none is given, reaches the dialog as an event
                // too.
                if (list.getModel().getSize() > 0) {
                    if (descriptionOrValue != null) {
                        list.setSelectedValue(descriptionOrValue, true);
                    } else {
                        list.setSelectedIndex(0);
                    }
                }
            }
        } else if (type == DialogType.PROMPT) {
            // The document listener is attached in setupTextField before the initial text is set,
            // so the preset value is reported to the dialog as well.
            TextField textField = TextFieldFactory.createTextField();
            setupTextField(textField, textFiledListener, workingArea, constraints, font);
            if (descriptionOrValue != null) {
                textField.withText(descriptionOrValue);
            }
        } else if (type == DialogType.PROMPT_PWD) {
            PasswordField passwordField = TextFieldFactory.createPasswordTextField();
            setupTextField(passwordField, textFiledListener, workingArea, constraints, font);
            if (descriptionOrValue != null) {
                passwordField.withText(descriptionOrValue);
            }
        }

        // As with the list, the action listener is added before the initial selection so that the
        // default choice reaches the dialog; an empty model is left with no selection.
        if (comboBox != null) {
            comboBox.addActionListener(textFiledListener);
            if (comboBox.getItemCount() > 0) {
                if (descriptionOrValue != null) {
                    comboBox.setSelectedItem(descriptionOrValue);
                } else {
                    comboBox.setSelectedIndex(0);
                }
            }
        }

        panel.add(workingArea, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Defers focus to a RequestFocusListener attached as an ancestor listener, since focus can
     * only be taken once the field is part of a displayed window; null is ignored.
     */
    private void requestFocus(JComponent textField) {
        if (textField != null) {
            textField.addAncestorListener(new RequestFocusListener());
        }
    }

    /**
     * Shared by text and password prompts: asks for focus, routes document changes to the dialog,
     * and places the field in the input row.
     */
    private void setupTextField(JTextField textField, ValueListener listener, JPanel workingArea,
            GridBagConstraints constraints, Font font) {
        requestFocus(textField);
        textField.getDocument().addDocumentListener(listener);
        workingArea.add(textField, constraints);
        if (font != null) {
            textField.setFont(font);
        }
    }

    /**
     * @param lowerCaseCaption expects that string is lowercase
     */
    public static boolean isHtml(String lowerCaseCaption) {
        // Only checks whether the string starts with the lowercase opening tag. Callers pass the
        // message as it is, so any other case is treated as plain text, and a null string throws.
        return lowerCaseCaption.startsWith(HTML_OPEN_TAG);
    }
}
