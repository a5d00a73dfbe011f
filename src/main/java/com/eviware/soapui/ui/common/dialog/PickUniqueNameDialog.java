/*
 * A modal dialog that asks for a name and accepts it only when it is non-blank and, ignoring case,
 * not in a given list of taken names. The constructor lowercases the taken names once.
 * buildContent runs when the base class first lays out the dialog; it creates the message label,
 * the text field, a hidden error label and the Save and Cancel buttons, then checks the starting
 * text. Every edit of the field re-runs onNameChanged, which toggles the error label and the Save
 * button. Save copies the field into selectedName and approves. The setters must be called before
 * the dialog is shown, because buildContent reads them.
 */
package com.eviware.soapui.ui.common.dialog;

import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PickUniqueNameDialog extends ReadyApiBaseDialog {

    private static final String DEFAULT_MESSAGE = "Enter an unique name:";
    private static final String DEFAULT_ERROR_MESSAGE = "This in not an unique name";

    //Defaults
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(340, 180);
    /**
     * Minimum, preferred and maximum sizes are all set to this value, so the grid layout keeps the
     * field at a fixed 300 by 26.
     */
    private static final Dimension TEXT_FIELD_SIZE = new Dimension(300, 26);
    private static final Insets INSETS = new Insets(2, 5, 2, 5);

    //Components
    private JLabel errorLabel;
    private JTextField inputField;
    private Button saveButton;

    //Controls set/get

    private List<String> existingNames;
    /**
     * Starts as the suggested value and is overwritten only by the Save action, so after a cancel
     * getSelectedName still returns the suggestion.
     */
    private String selectedName;
    private String errorMessage = DEFAULT_ERROR_MESSAGE;
    private String message = DEFAULT_MESSAGE;
    /**
     * Only changes the Save button's caption to "Save as new"; it is read once, in buildContent.
     */
    private boolean useSaveAsNewButton;

    public PickUniqueNameDialog(String title) {
        this(title, List.of(), "");
    }

    public PickUniqueNameDialog(String title, String suggestedValue) {
        this(title, List.of(), suggestedValue);
    }

    /**
     * Names are lowercased here so onNameChanged can compare case-insensitively with a plain
     * contains: with "Report" taken, typing "REPORT" becomes "report" and is rejected. A null list
     * throws a NullPointerException from stream().
     */
    public PickUniqueNameDialog(String title, List<String> existingNames, String suggestedValue) {
        super(title, DEFAULT_DIALOG_SIZE);
        this.existingNames = existingNames.stream().map(String::toLowerCase).toList();
        this.selectedName = suggestedValue;
    }

    public void setMessage(String text) {
        this.message = text;
    }

    public void setErrorMessage(String text) {
        this.errorMessage = text;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setUseSaveAsNewButton(boolean enabled) {
        this.useSaveAsNewButton = enabled;
    }

    /**
     * Blank text, including whitespace only, disables Save without showing the error. The text is
     * not trimmed, so " report" does not equal "report" and is accepted.
     */
    private void onNameChanged() {
        var newName = inputField.getText();

        if(newName.isBlank()) {
            errorLabel.setVisible(false);
            saveButton.setEnabled(false);
            return;
        }

        if(existingNames.contains(newName.toLowerCase())) {
            errorLabel.setVisible(true);
            saveButton.setEnabled(false);
        } else {
            errorLabel.setVisible(false);
            saveButton.setEnabled(true);
        }
    }

    @Override
    public JComponent buildContent() {
        GridBagConstraints gridConstraints = new GridBagConstraints();
        gridConstraints.insets = INSETS;

        var contentPanel = new JPanel(new GridBagLayout());

        var messageLabel = new JLabel(message);
        errorLabel = new JLabel(errorMessage);
        errorLabel.setForeground(Color.RED);
        errorLabel.setVisible(false);

        gridConstraints.fill = GridBagConstraints.HORIZONTAL;

        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        contentPanel.add(messageLabel, gridConstraints);

        gridConstraints.gridy = 1;
        contentPanel.add(buildInputField(), gridConstraints);

        gridConstraints.gridy = 2;
        contentPanel.add(errorLabel, gridConstraints);

        setBottomPanelVisible(true);

        // buttonsPanel already exists at this point because the base class builds it before
        // calling buildContent.
        buttonsPanel.add(buildSaveButton(useSaveAsNewButton));
        buttonsPanel.add(buildCancelButton());

        // This must come after the Save button and error label exist, since it touches both. It
        // sets the state for the suggested name; for example, an empty suggestion leaves Save
        // disabled.
        onNameChanged();

        return contentPanel;
    }

    private Component buildSaveButton(boolean saveAsNew) {

        saveButton = ButtonFactory.createDefaultActionButton()
                .withAction(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        selectedName = inputField.getText();
                        dialogApproved();
                    }
                });
        saveButton.setText(saveAsNew ? "Save as new" : "Save");
        return saveButton;
    }

    private Button buildCancelButton() {
        var cancelButton = ButtonFactory.createWhiteButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        });
        cancelButton.setText("Cancel");
        return cancelButton;
    }

    private JTextField buildInputField() {
        // The suggested text is set before the listener is attached, so it fires no event;
        // buildContent checks it explicitly instead.
        inputField = new JTextField(selectedName);
        inputField.setMaximumSize(TEXT_FIELD_SIZE);
        inputField.setPreferredSize(TEXT_FIELD_SIZE);
        inputField.setMinimumSize(TEXT_FIELD_SIZE);

        // All three document events lead to the same check, so the Save state follows every
        // keystroke, deletion and paste.
        inputField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onNameChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onNameChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onNameChanged();
            }
        });
        return inputField;
    }
}
