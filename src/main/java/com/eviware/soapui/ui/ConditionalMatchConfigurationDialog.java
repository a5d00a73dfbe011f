/*
 * A dialog edits a ConditionalMatchConfiguration. The constructor copies the two signature flags
 * and the option list into working fields. Checkbox listeners update only those copies, and the
 * Save action writes them back to the configuration. The signature checkbox gates the others:
 * unchecking it disables and clears the headers and option boxes and empties the option list.
 * System properties can lock the signature boxes in their loaded state.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfigurationOption;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ConditionalMatchConfigurationDialog extends ReadyApiBaseDialog {
	private static Dimension DIALOG_SIZE = new Dimension(ScreenHelper.getScaledValue(250),
			ScreenHelper.getScaledValue(250));
	private static final String VERIFY_SIGNATURES_VM_OPTION = "readyapi.verify.signatures";
	private static final String VERIFY_SIGNATURES_HEADERS_VM_OPTION = "readyapi.verify.signatures.headers";
	private static final String CONDITIONAL_MATCH_CONFIGURATION_DIALOG = "Conditional Match Configuration";
	private static final String VERIFY_SIGNATURES_LABEL = "Verify Signature";
	private static final String VERIFY_SIGNATURES_HEADERS_LABEL = "Verify Signature Headers";
	private static final String SAVE_BUTTON_TEXT = "Save";
	private static EmptyBorder PANEL_PADDING = new EmptyBorder(5, 0, 0, 0);

	private JButton saveButton;

	private JCheckBox validateSignatureCheckBox;
	private JCheckBox validateSignatureHeadersCheckBox;
	private JCheckBox ignoreNullValuesCheckBox;
	private JCheckBox ignoreEmptyArraysCheckBox;
	private JCheckBox ignoreEmptyObjectsCheckBox;
	private JCheckBox ignoreEmptyStringsCheckBox;
	private JCheckBox autoConvertBooleansAndNumbersCheckBox;

	private ConditionalMatchConfiguration configuration;

	/**
	 * Working copies of the configuration's values; the configuration itself changes only when
	 * Save runs.
	 */
	private Boolean validateSignature;
	private Boolean validateSignatureHeaders;
	private List<ConditionalMatchConfigurationOption> configurationOptions;

	public ConditionalMatchConfigurationDialog(ConditionalMatchConfiguration configuration) {
		super(CONDITIONAL_MATCH_CONFIGURATION_DIALOG, DIALOG_SIZE);
		this.configuration = configuration;
		this.validateSignature = configuration.getValidateSignature();
		this.validateSignatureHeaders = configuration.getValidateSignatureHeaders();
		// A fresh list, so toggling option boxes adds to and removes from this copy rather than
		// the list the configuration returned.
		this.configurationOptions = new ArrayList<>(configuration.getConfigurationOptions());
	}

	@Override
	public JComponent buildContent() {
		JPanel outPanel = new JPanel();
		JPanel contentPanel = new JPanel();

		BoxLayout layout = new BoxLayout(contentPanel, BoxLayout.Y_AXIS);
		contentPanel.setLayout(layout);
		contentPanel.setBorder(PANEL_PADDING);

		validateSignatureCheckBox = new JCheckBox(VERIFY_SIGNATURES_LABEL);
		validateSignatureCheckBox.setSelected(configuration.getValidateSignature());
		// Unchecking cascades to every dependent box so the saved state never has headers or
		// options without signature verification.
		validateSignatureCheckBox.addActionListener(e -> {
			validateSignature = validateSignatureCheckBox.isSelected();
			if(!validateSignatureCheckBox.isSelected()) {
				// These fields are assigned further down in buildContent; the listener only fires
				// on a user click after buildContent has returned, so they are set by then.
				validateSignatureHeadersCheckBox.setEnabled(false);
				validateSignatureHeadersCheckBox.setSelected(false);
				validateSignatureHeaders = false;

				ignoreEmptyStringsCheckBox.setEnabled(false);
				ignoreEmptyStringsCheckBox.setSelected(false);

				ignoreEmptyObjectsCheckBox.setEnabled(false);
				ignoreEmptyObjectsCheckBox.setSelected(false);

				ignoreEmptyArraysCheckBox.setEnabled(false);
				ignoreEmptyArraysCheckBox.setSelected(false);

				ignoreNullValuesCheckBox.setEnabled(false);
				ignoreNullValuesCheckBox.setSelected(false);

				// Emptied so a save with verification off stores no options, matching the
				// now-unchecked boxes.
				configurationOptions.clear();
			} else {
				// Re-checking only re-enables the dependent boxes; earlier selections are not
				// restored and must be picked again.
				validateSignatureHeadersCheckBox.setEnabled(true);

				ignoreEmptyStringsCheckBox.setEnabled(true);
				ignoreEmptyObjectsCheckBox.setEnabled(true);
				ignoreEmptyArraysCheckBox.setEnabled(true);
				ignoreNullValuesCheckBox.setEnabled(true);
			}
		});

		// With the property set to any value, the box is locked at the value loaded from the
		// configuration.
		if(System.getProperty(VERIFY_SIGNATURES_VM_OPTION) != null) {
			validateSignatureCheckBox.setEnabled(false);
		}

		validateSignatureHeadersCheckBox = new JCheckBox(VERIFY_SIGNATURES_HEADERS_LABEL);
		validateSignatureHeadersCheckBox.setSelected(configuration.getValidateSignatureHeaders());
		// Starts disabled unless the loaded configuration already has signature verification on.
		validateSignatureHeadersCheckBox.setEnabled(configuration.getValidateSignature());
		validateSignatureHeadersCheckBox.addActionListener(e -> {
			validateSignatureHeaders = validateSignatureHeadersCheckBox.isSelected();
		});

		// Locked only when both properties are present; the headers property alone leaves it
		// editable.
		if(System.getProperty(VERIFY_SIGNATURES_VM_OPTION) != null && System.getProperty(VERIFY_SIGNATURES_HEADERS_VM_OPTION) != null) {
			validateSignatureHeadersCheckBox.setEnabled(false);
		}

		ignoreNullValuesCheckBox = buildCheckBoxPanel(ConditionalMatchConfigurationOption.IGNORE_NULL_VALUES);
		ignoreEmptyArraysCheckBox = buildCheckBoxPanel(ConditionalMatchConfigurationOption.IGNORE_EMPTY_ARRAYS);
		ignoreEmptyObjectsCheckBox = buildCheckBoxPanel(ConditionalMatchConfigurationOption.IGNORE_EMPTY_OBJECTS);
		ignoreEmptyStringsCheckBox = buildCheckBoxPanel(ConditionalMatchConfigurationOption.IGNORE_EMPTY_STRINGS);

		// The boxes are stacked top to bottom in the order added.
		contentPanel.add(validateSignatureCheckBox, BorderLayout.WEST);
		contentPanel.add(validateSignatureHeadersCheckBox, BorderLayout.WEST);
		contentPanel.add(ignoreNullValuesCheckBox, BorderLayout.WEST);
		contentPanel.add(ignoreEmptyArraysCheckBox, BorderLayout.WEST);
		contentPanel.add(ignoreEmptyObjectsCheckBox, BorderLayout.WEST);
		contentPanel.add(ignoreEmptyStringsCheckBox, BorderLayout.WEST);

		saveButton = ButtonFactory.createModalDialogPrimaryButton();
		addDefaultButton(saveButton);
		addCancelButton();
		saveButton.setText(SAVE_BUTTON_TEXT);
		// Needs cancelButton, which addCancelButton creates just above, so this line must stay
		// after that call.
		saveButton.setPreferredSize(cancelButton.getPreferredSize());
		saveButton.addActionListener(getSaveAction());

		outPanel.add(contentPanel);

		return outPanel;
	}

	/**
	 * Returns the same object given to the constructor, changed in place only if Save was pressed.
	 */
	public ConditionalMatchConfiguration getConfiguration() {
		return configuration;
	}

	private JCheckBox buildCheckBoxPanel(ConditionalMatchConfigurationOption option) {
		JCheckBox checkBox = new JCheckBox(option.getName());
		// Selected when the loaded configuration holds this option, compared by reference with ==.
		checkBox.setSelected(configuration.getConfigurationOptions().stream().anyMatch(configOption -> configOption == option));
		checkBox.addActionListener(e -> {
			if(checkBox.isSelected()) {
				configurationOptions.add(option);
			} else {
				// List.remove drops only the first matching entry, so a duplicate already in the
				// loaded list would remain.
				configurationOptions.remove(option);
			}
		});

		// Like the headers box, editable only when the loaded configuration has signature
		// verification on.
		checkBox.setEnabled(configuration.getValidateSignature());

		return checkBox;
	}

	@Override
	protected void dialogCancelled() {
		// Closes without touching the configuration; the working copies are simply discarded.
		dispose();
	}

	protected AbstractAction getSaveAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Copies the working values back in the order flags then options, passing the
				// working list itself to setConfigurationOptions.
				ConditionalMatchConfigurationDialog.this.configuration.setValidateSignature(validateSignature);
				ConditionalMatchConfigurationDialog.this.configuration.setValidateSignatureHeaders(validateSignatureHeaders);
				ConditionalMatchConfigurationDialog.this.configuration.setConfigurationOptions(configurationOptions);
				// Runs only after the configuration has been updated, so whatever approval
				// handling dialogApproved does sees the new values.
				dialogApproved();
			}
		};
	}
}
