/*
 * Shows a read-only, line-numbered preview of one conditional match model as JSON and lets the
 * user copy it or save it to a .json file. buildContent asks the shared
 * ConditionalMatchJsonFileWriter to map the model, which stores the JSON inside the writer, and
 * the copy and save actions read that stored JSON back instead of mapping again. Saving asks for a
 * target through the file dialog and reports failure without closing. On success it logs, confirms
 * and disposes the dialog, while Cancel only disposes.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportToJsonDialog extends ReadyApiBaseDialog {

	private static final String COPY_TO_CLIPBOARD = "Copy to clipboard";
	private static final String SAVE_TO_FILE = "Save to file";
	private static final String EXPORT_TO_JSON = "Export to JSON";
	private static final String JSON_FILE_EXTENSION = ".json";
	private static final String JSON_FILE_TYPE = "JSON (*.json)";
	private static final String SUCCESSFUL_EXPORT_FILE_MESSAGE = "Successfully saved conditional match to file: %s";
	private static final String FAILED_EXPORT_FILE_MESSAGE = "Failed to save conditional match to file: %s";
	private static final String EXPORT_SUCCESSFUL = "Export successful";
	private static final String EXPORT_DIALOG_TITLE = "Save conditional match";

	private static final int DIALOG_WIDTH = 640;

	private final Logger logger = LoggerFactory.getLogger(ExportToJsonDialog.class);
	/**
	 * Obtained from the injector, so it is the same instance other code uses, and its stored
	 * content belongs to whichever model was mapped last.
	 */
	private final ConditionalMatchJsonFileWriter fileWriter;
	private final ConditionalMatchModelConfig selectedModel;

	public ExportToJsonDialog(ConditionalMatchModelConfig selectedModel) {
		// The dialog is 640 by 500 pixels.
		super(EXPORT_TO_JSON, new Dimension(DIALOG_WIDTH, 500));
		this.selectedModel = selectedModel;
		fileWriter = ReadyApiServiceLocator.getInstance().getInjector()
				.getInstance(ConditionalMatchJsonFileWriter.class);
	}

	@Override
	public JComponent buildContent() {
		addButton(ButtonFactory.createDefaultActionButton().withAction(new CopyToClipboardAction()));
		addButton(ButtonFactory.createDefaultActionButton().withAction(new SaveToFileAction()));
		addButton(ButtonFactory.createWhiteButton().withAction(new CancelAction()));

		JPanel rootPanel = new JPanel(new GridBagLayout());
		GridBagConstraintsHelper constraints = new GridBagConstraintsHelper();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.setWeights(1.0F, 1.0F);

		RSyntaxTextArea jsonTextArea = SyntaxEditorUtil.createDefaultJsonSyntaxTextArea();
		jsonTextArea.setEditable(false);

		// The return value is ignored; reading the JSON back through getContent leaves the text
		// area empty when mapping fails.
		fileWriter.readContent(selectedModel);
		fileWriter.getContent().ifPresent(jsonTextArea::setText);

		RTextScrollPane scrollPane = new RTextScrollPane(jsonTextArea);
		scrollPane.setFoldIndicatorEnabled(true);
		scrollPane.setLineNumbersEnabled(true);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		rootPanel.add(scrollPane, constraints);

		return rootPanel;
	}

	private final class SaveToFileAction extends AbstractAction {

		public SaveToFileAction() {
			super(SAVE_TO_FILE);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Proposes the model name plus the extension, so a model named "login" is offered as
			// login.json.
			String fileName = "%s%s".formatted(selectedModel.getName(), JSON_FILE_EXTENSION);
			File savedFile = UISupport.getFileDialogs().saveAs(this, EXPORT_DIALOG_TITLE, JSON_FILE_EXTENSION, JSON_FILE_TYPE, new File(fileName));
			// A cancelled file chooser returns null, which leaves the dialog open, as does a file that cannot be written.
			if (Objects.nonNull(savedFile)) {
				// writeToFile signals failure with null after logging the cause itself, so only
				// the message box is added here.
				if (fileWriter.writeToFile(savedFile) == null) {
					UISupport.showErrorMessage(FAILED_EXPORT_FILE_MESSAGE.formatted(savedFile.getAbsolutePath()));
					return;
				}
				String successMessage = SUCCESSFUL_EXPORT_FILE_MESSAGE.formatted(savedFile.getAbsolutePath());
				logger.info(successMessage);
				UISupport.showInfoMessage(successMessage, EXPORT_SUCCESSFUL);
				dispose();
			}
		}
	}

	private final class CopyToClipboardAction extends AbstractAction {

		public CopyToClipboardAction() {
			super(COPY_TO_CLIPBOARD);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Copies an empty string when no JSON is stored, replacing whatever was on the
			// clipboard; no clipboard owner is registered.
			StringSelection stringSelection = new StringSelection(fileWriter.getContent().orElse(""));
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stringSelection, null);
		}
	}

	private final class CancelAction extends AbstractAction {

		public CancelAction() {
			super("Cancel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
}
