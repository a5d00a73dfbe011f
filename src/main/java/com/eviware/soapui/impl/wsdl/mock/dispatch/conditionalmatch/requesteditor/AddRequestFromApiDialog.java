/*
 * Modal dialog that lets the user pick exactly one REST request from the project's API tree and,
 * unless it is opened from the editor, name it. Selection changes in the tree update
 * selectedRequest, copy the request's name into the name field and toggle the Add request button.
 * Edits to the name field recheck it against the names already in use. Add request closes the
 * dialog and keeps the selection, while Cancel and the window's close button clear it, so callers
 * read getSelectedRequest and getRequestName after the modal call returns and treat null as
 * cancelled.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.welvitro.ready.ui.support.UnifiedDocumentListener;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.RestApisTreePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;

public class AddRequestFromApiDialog extends JDialog {
	private static final String DIALOG_TITLE = "Configure Request for Smart Assertion";
	private static final String REQUEST_NAME_LABEL = "Request name: ";
	private static final String REQUEST_DEFAULT_NAME = "REST Request name";
	private static final String ADD_REQUEST_BUTTON_LABEL = "Add request";
	private static final String CANCEL_BUTTON_LABEL = "Cancel";
	private static final String ADD_REQUEST_ERROR_MESSAGE = "Request name cannot be empty";
	private static final String UNDEFINED_REQUEST_NAME = "Undefined";
	private static final Dimension DIALOG_SIZE = new Dimension(ScreenHelper.getScaledValue(600), ScreenHelper.getScaledValue(400));
	private static final EmptyBorder REQUEST_NAME_PANEL_PADDING = new EmptyBorder(5, 15, 0, 0);
	private static final EmptyBorder BUTTONS_PADDING = new EmptyBorder(0, 0, 0, 20);
	/**
	 * Names already taken; a trimmed match against this list marks the typed name as a duplicate.
	 */
	private final List<String> requestNames;

	private RestApisTreePanel restApisTreePanel;
	private JButton okButton;
	private JButton cancelButton;

	private JTextField requestName;

	private RestRequest selectedRequest;
	/**
	 * When true the name field is never built, so requestName stays null and getRequestName
	 * returns the fixed "Undefined" name.
	 */
	private Boolean fromEditor;

	public AddRequestFromApiDialog(final WsdlProject currentProject, final List<String> requestNames) {
		this(currentProject, requestNames, false);
	}

	public AddRequestFromApiDialog(final WsdlProject currentProject, final List<String> requestNames, Boolean fromEditor) {
		super(UISupport.getMainFrame(), DIALOG_TITLE, true);
		this.requestNames = requestNames;
		this.fromEditor = fromEditor;
		setSize(DIALOG_SIZE);
		setContentPane(buildContent(currentProject));
	}

	public RestRequest getSelectedRequest() {
		return selectedRequest;
	}

	String getRequestName() {
		if (fromEditor) {
			return UNDEFINED_REQUEST_NAME;
		}
		return requestName.getText();
	}

	/**
	 * The tree panel is created first because the name panel and the button panel both copy its
	 * background color.
	 */
	private JPanel buildContent(WsdlProject currentProject) {
		final JPanel contentPanel = new JPanel(new BorderLayout());
		restApisTreePanel = new RestApisTreePanel(currentProject);
		addRestApisTreePanelSelectListener();
		restApisTreePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));

		if (!fromEditor) {
			contentPanel.add(buildRequestNamePanel(), BorderLayout.NORTH);
		}
		contentPanel.add(restApisTreePanel);
		contentPanel.add(buildButtons(), BorderLayout.SOUTH);

		return contentPanel;
	}

	private JPanel buildRequestNamePanel() {
		final JPanel requestNamePanel = new JPanel(new BorderLayout());
		requestNamePanel.setBackground(restApisTreePanel.getBackground());

		final JPanel panel = new JPanel();
		panel.add(new JLabel(REQUEST_NAME_LABEL));
		requestName = new JTextField(REQUEST_DEFAULT_NAME, 20);
		panel.add(requestName);
		panel.setBackground(restApisTreePanel.getBackground());
		requestNamePanel.add(panel, BorderLayout.WEST);
		requestNamePanel.setBorder(REQUEST_NAME_PANEL_PADDING);

		requestName.getDocument().addDocumentListener(new UnifiedDocumentListener() {
			@Override
			public void documentUpdated(DocumentEvent e) {
				// Example: with "Login" in requestNames, typing " Login " trims to "Login", turns
				// the text red, sets a tooltip and disables Add request. Removing the duplicate
				// re-enables the button only if a request is also selected.
				boolean isNameDuplicated = requestNames.contains(requestName.getText().trim());
				Color fontColor = ThemeUtils.isLightTheme() ? Color.BLACK : Color.WHITE;
				requestName.setForeground(isNameDuplicated ? Color.RED : fontColor);
				// okButton is created later in buildButtons, but this listener runs only on text
				// changes, which come after construction.
				okButton.setEnabled(!isNameDuplicated && selectedRequest != null);
				requestName.setToolTipText(isNameDuplicated ? "Request name is already used" : null);
			}
		});
		return requestNamePanel;
	}

	private JPanel buildButtons() {
		okButton = ButtonFactory.createModalDialogButton(true);
		cancelButton = ButtonFactory.createModalDialogButton(false);
		okButton.setText(ADD_REQUEST_BUTTON_LABEL);
		// Stays disabled until the tree selection holds exactly one REST request.
		okButton.setEnabled(false);
		cancelButton.setText(CANCEL_BUTTON_LABEL);

		okButton.addActionListener(event ->  addRequestAndCloseAction());
		cancelButton.addActionListener(event -> cancelAction());

		final JPanel buttonsPanel = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel();
		// Right-to-left flow puts the first added button, Cancel, at the far right, with Add
		// request to its left.
		buttons.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		buttons.setBackground(restApisTreePanel.getBackground());
		buttons.add(cancelButton);
		buttons.add(okButton);
		buttonsPanel.add(buttons, BorderLayout.EAST);
		buttonsPanel.setBorder(BUTTONS_PADDING);
		buttonsPanel.setBackground(restApisTreePanel.getBackground());

		return buttonsPanel;
	}

	private void cancelAction() {
		selectedRequest = null;
		dispose();
	}

	private void addRequestAndCloseAction() {
		// Whitespace-only names are rejected here; duplicates never get this far because the field
		// listener keeps the button disabled for them.
		if (!fromEditor && StringUtils.isBlank(requestName.getText())) {
			UISupport.showErrorMessage(ADD_REQUEST_ERROR_MESSAGE);
			return;
		}
		// selectedRequest is left as set, which is what tells the caller that the request was
		// accepted.
		dispose();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Only closing events are handed to the superclass, and the selection is cleared first so
		// a closed dialog reads as cancelled.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			selectedRequest = null;
			super.processWindowEvent(e);
		}
	}

	private void addRestApisTreePanelSelectListener() {
		restApisTreePanel.selectedModelItems().addListener(modelItem -> {
			List<? extends ModelItem> selectedRequests = modelItem.getList().stream()
					.filter(this::isTargetRequest)
					.toList();
			// Items that are not REST requests are filtered out first, so a selection holding two
			// REST requests, or none, disables the button and clears the choice.
			if (selectedRequests.size() == 1) {
				okButton.setEnabled(true);
				selectedRequest = (RestRequest) selectedRequests.get(0);
				if (requestName != null) {
					// Setting the text fires the name listener, which recomputes the button state;
					// if the request's own name is already used, the button ends up disabled
					// again.
					requestName.setText(selectedRequest.getName());
				}
			} else {
				okButton.setEnabled(false);
				selectedRequest = null;
			}
		});
	}

	private boolean isTargetRequest(ModelItem modelItem) {
		return modelItem instanceof RestRequest;
	}
}
