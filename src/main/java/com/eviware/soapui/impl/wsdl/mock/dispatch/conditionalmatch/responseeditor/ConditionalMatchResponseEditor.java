/*
 * A Swing panel that lists the REST mock responses of one mock action, filters them by name, and
 * lets the user add, clone, edit, delete and reorder them. The list model reads the action's
 * config response list directly, and the editor hands every change to the operation or to an
 * existing response action. After each change, refreshResponseList re-reads that list into the
 * model. Each selection change computes, on a background thread, which conditional matches and
 * signatures name the selected response and reports it to selectItemListener. Edits, moves and
 * some deletions also tell responseChangeListener what the default response now is, so both
 * listeners must be set by the owner before the user interacts.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.actions.mockoperation.NewMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.CloneRestMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.EditMockResponseAction;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchViewSettings;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ResponseFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ConditionalMatchSelectItemListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverview;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverviewType;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.svg.SVGIconUtils;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class ConditionalMatchResponseEditor extends JPanel implements ConditionalMatchSelectItemListener {
	private static final MessageSupport messages = MessageSupport.getMessages(ConditionalMatchResponseEditor.class);

	private final static String RESPONSE_ASSIGNED_ERROR_MESSAGE
			= "Response is assigned to an existing Match and cannot be deleted";
	private final static String MULTIPLE_RESPONSES_ASSIGNED_ERROR_MESSAGE
			= "The following responses are assigned to a Conditional Match and cannot be deleted: ";

	private SearchField searchField;
	private JButton addButton;
	private JButton deleteButton;
	private JButton copyButton;
	private JButton editButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton moveTopButton;
	private JButton moveBottomButton;
	private JButton helpButton;


	private final JList<RESTMockResponseConfig> responseList;
	private final ResponseListModel responseListModel;
	private final RestMockAction operation;
	/**
	 * Fetched once in the constructor. Each refresh rebuilds the model from this list, and its
	 * positions are the indices passed to the operation's index-based methods such as
	 * getMockResponseAt and removeMockResponse.
	 */
	private final java.util.List<RESTMockResponseConfig> restMockResponseList;
	private final ResponseAddListener responseAddListener;
	private ResponseChangeListener responseChangeListener;
	private ConditionalMatchSelectItemListener selectItemListener;
	/**
	 * Each move action sets this before calling setSelectedIndex, so the selection event caused by
	 * that call is swallowed exactly once. The move action then fires the overview itself after
	 * the reorder is done.
	 */
	private boolean fromMoveAction;

	public ConditionalMatchResponseEditor(RestMockAction operation) {
		super(new BorderLayout());
		this.operation = operation;
		restMockResponseList = operation.getConfig().getResponseList();
		// The filter text starts empty, so the model first shows the whole config list.
		responseListModel = new ResponseListModel(restMockResponseList);

		responseList = new JList<>(responseListModel);
		responseList.setCellRenderer(new ResponseListCellRenderer());
		// Every selection change may refresh the item overview and always recomputes which toolbar
		// buttons are enabled.
		responseList.addListSelectionListener(e -> {
			fireItemOverviewIfSelected(e);
			refreshButtons();
		});

		add(buildItemsToolbar(), BorderLayout.NORTH);
		add(new CommonJScrollPane(responseList), BorderLayout.CENTER);
		setPreferredSize(ConditionalMatchViewSettings.EDITOR_SIZE);

		// Created after the toolbar is built. This is in time because AddAction reads the field
		// only when it is clicked, not when it is constructed.
		responseAddListener = new ResponseAddListenerImpl();
	}

	private JXToolBar buildItemsToolbar() {
		JXToolBar toolbar = UISupport.createSmallToolbar();
		addButton = UISupport.createToolbarButton(new AddAction());
		toolbar.addFixed(addButton);
		deleteButton = UISupport.createToolbarButton(new DeleteAction());
		// Every button except add and help starts disabled because nothing is selected yet;
		// refreshButtons enables them later.
		deleteButton.setEnabled(false);
		toolbar.addFixed(deleteButton);
		toolbar.addSeparator();
		copyButton = UISupport.createToolbarButton(new CopyAction());
		copyButton.setEnabled(false);
		toolbar.addFixed(copyButton);
		editButton = UISupport.createToolbarButton(new EditAction());
		editButton.setEnabled(false);
		toolbar.addFixed(editButton);
		toolbar.addSeparator();
		moveUpButton = UISupport.createToolbarButton(new MoveUpAction());
		moveUpButton.setEnabled(false);
		toolbar.addFixed(moveUpButton);
		moveDownButton = UISupport.createToolbarButton(new MoveDownAction());
		moveDownButton.setEnabled(false);
		toolbar.addFixed(moveDownButton);
		moveTopButton = UISupport.createToolbarButton(new MoveTopAction());
		moveTopButton.setEnabled(false);
		toolbar.addFixed(moveTopButton);
		moveBottomButton = UISupport.createToolbarButton(new MoveBottomAction());
		moveBottomButton.setEnabled(false);
		toolbar.addFixed(moveBottomButton);

		searchField = new SearchField(new SearchStateListener() {

			@Override
			public void setFilterText(String text) {
				// The selection is cleared before the filter changes, so a selected index never
				// points into the newly filtered list. Clearing gives a null selected value, so no
				// overview is fired for it.
				responseList.clearSelection();
				responseListModel.setFilterText(text);
				refreshResponseList();
				refreshButtons();
				if (!responseListModel.filteredResponses.isEmpty()) {
					// Selecting the first match goes through the selection listener, so the
					// overview switches to that response.
					responseList.setSelectedIndex(0);
				}
			}

			@Override
			public void clearFilterText() {
				// Unlike setFilterText, this keeps the current selection and selects nothing new.
				responseListModel.setFilterText("");
				refreshResponseList();
				refreshButtons();
			}
		});
		searchField.setMinimumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
		searchField.setPreferredSize(ConditionalMatchViewSettings.SEARCH_SIZE);
		searchField.setMaximumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
		toolbar.add(searchField);

		helpButton = ModelItemDesktopPanel.createActionButton(
				new ShowOnlineHelpAction("/virtualization/configure/dispatch/conditional-match.html"), true);
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(helpButton);
		return toolbar;
	}

	/**
	 * Delete works for any non-empty selection, including several rows. Edit and copy need exactly
	 * one row, and the move buttons also need an unfiltered list and room to move. JList reports
	 * the lowest selected row as the selected index.
	 */
	private void refreshButtons() {
		RESTMockResponseConfig selectedRule = responseList.getSelectedValue();
		int selectedIndex = responseList.getSelectedIndex();
		int selectedIndexCount = responseList.getSelectedIndices().length;
		deleteButton.setEnabled(selectedRule != null);
        editButton.setEnabled(enableButtons(selectedRule,selectedIndexCount));
		copyButton.setEnabled(enableButtons(selectedRule,selectedIndexCount));
		moveUpButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
		moveTopButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
		moveDownButton.setEnabled(enableMoveDownButtons(selectedRule,selectedIndex,selectedIndexCount));
		moveBottomButton.setEnabled(enableMoveDownButtons(selectedRule, selectedIndex, selectedIndexCount));
	}

	private void fireItemOverviewIfSelected(ListSelectionEvent event) {
		// The flag is reset here, so only the one event raised by a move action's own
		// setSelectedIndex is ignored.
		if (fromMoveAction) {
			fromMoveAction = false;
			return;
		}

		// Events fired while the selection is still adjusting, and events that leave nothing
		// selected, do not trigger an overview.
		if (!event.getValueIsAdjusting() && responseList.getSelectedValue() != null) {
			fireItemOverview();
		}
	}

	/**
	 * Tells the listener that work has started, then looks up related conditional matches and
	 * signatures on a new thread. The result is delivered on the event dispatch thread through
	 * invokeLater. If nothing is selected when the thread runs, it returns without calling
	 * onItemSelected.
	 */
	private void fireItemOverview() {
		selectItemListener.onProceedingsHaveBegun(ItemOverviewType.RESPONSE);
		new Thread(() -> {
			RESTMockResponseConfig selectedResponse = responseList.getSelectedValue();
			if (selectedResponse == null) {
				return;
			}
			final List<String> relatedMatches = getAssignedConditionalMatchNames(selectedResponse);
			final List<String> relatedSignatures = getAssignedSignatureNames(selectedResponse);

			SwingUtilities.invokeLater(() ->
					selectItemListener.onItemSelected(new ItemOverview(ItemOverviewType.RESPONSE, selectedResponse.getName(),
							relatedMatches, relatedSignatures, null)));
		}).start();
	}

	/**
	 * Counterpart of onProceedingsHaveBegun: when an overview arrives, the list is enabled again.
	 */
	@Override
	public void onItemSelected(ItemOverview itemOverview) {
		responseList.setEnabled(true);
	}
	/**
	 * Disables the list while an overview is being produced. An overview of a different item type
	 * also clears this list's selection.
	 */
	@Override
	public void onProceedingsHaveBegun(ItemOverviewType itemOverviewType) {
		if (responseList == null) {
			return;
		}

		responseList.setEnabled(false);
		if (itemOverviewType != ItemOverviewType.RESPONSE) {
			responseList.clearSelection();
		}
	}

	/**
	 * True only when exactly one response is selected. For example, one selected row gives true,
	 * and two selected rows or no row give false.
	 */
	private boolean enableButtons(RESTMockResponseConfig mockResponseConfig, int selectedIndexCount) {
        if (mockResponseConfig == null || selectedIndexCount >= 2) {
            return false;
        }
        return true;
    }

	/**
	 * Moving up needs a single selection below the first row and no active filter, because
	 * filtered row numbers are not config indices. For example, index 0 disables the button and
	 * index 2 with an empty filter enables it.
	 */
	private boolean enableMoveUpButtons(RESTMockResponseConfig mockResponseConfig, int selectedIndex, int selectedIndexCount) {
		if (mockResponseConfig == null || selectedIndex <= 0 || selectedIndexCount >= 2
				|| !responseListModel.filterText.isBlank()) {
			return false;
		}
		return true;
	}

	/**
	 * The last-row limit is taken from the model size, which equals the full list size when no
	 * filter is set. With 4 rows, index 3 gives 3 >= 3, so the button is disabled.
	 */
	private boolean enableMoveDownButtons(RESTMockResponseConfig mockResponseConfig, int selectedIndex, int selectedIndexCount) {
		if (mockResponseConfig == null
				|| selectedIndex >= responseList.getModel().getSize() - 1
                || selectedIndexCount >= 2 || !responseListModel.filterText.isBlank()) {
			return false;
		}

		return true;
	}

	public int getResponseCount() {
		return restMockResponseList.size();
	}

	public ResponseAddListener getResponseAddListener() {
		return responseAddListener;
	}

	/**
	 * Names of all responses, not only the filtered ones, so a generated name cannot clash with a
	 * hidden response.
	 */
	private List<String> getResponseNames() {
		return restMockResponseList.stream()
				.map(ModelItemConfig::getName)
				.toList();
	}

	/**
	 * Re-applies the current filter to the config list, then tells the list that its whole range
	 * changed.
	 */
	public void refreshResponseList() {
		if (responseListModel != null) {
			responseListModel.setResponses(restMockResponseList);
			responseListModel.refresh();
		}
		if (responseList != null) {
			responseList.invalidate();
			responseList.repaint();
		}
	}

	/**
	 * Resets the text through the search field rather than through the model directly.
	 */
	public void clearFilters() {
		searchField.clearSearchText();
	}

	private final class AddAction extends AbstractAction {
		public AddAction() {
			putValue(SHORT_DESCRIPTION, messages.get("Add a response"));
			SVGIconUtils.setStateImagesToAction(this, "/add.svg");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The popup is built on each click and passes the user's choice to
			// responseAddListener.
			AddResponseMenu menu = new AddResponseMenu(responseAddListener);
			menu.show(addButton, addButton.getX(), addButton.getY());
		}
	}

	private final class CopyAction extends AbstractAction {
		public CopyAction() {
			putValue(SHORT_DESCRIPTION, messages.get("Copy the response"));
			putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.DEFAULT));
			putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.HOVERED));
			putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.DISABLED));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			// The selected config is mapped back to its position in the full list with indexOf, so
			// the index is right even while a filter is active. If the config is no longer in the
			// list the result is -1 and nothing happens.
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			RestMockResponse response = operation.getMockResponseAt(selectedIndex);
			new CloneRestMockResponseAction().perform(response, null);
			refreshResponseList();
			// After refreshing, the last row is selected.
			responseList.setSelectedIndex(getResponseCount() - 1);
		}
	}

	private final class DeleteAction extends AbstractAction {
		public DeleteAction() {
			putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DEFAULT));
			putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.HOVERED));
			putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DISABLED));
			putValue(SHORT_DESCRIPTION, messages.get("Delete the response"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The selection is split into responses named by a conditional match, which are kept,
			// and all others. A single assigned response shows an error at once. A mix asks to
			// delete only the unassigned ones, and a set that is all assigned shows an error
			// listing them. A set with no assigned responses is confirmed, with a warning if it
			// holds the default, and then deleted. For example, selecting A (assigned), B and C
			// asks to delete B and C.
			final RESTMockResponseConfig restMockResponse = responseList.getSelectedValue();
			final String defaultResponse = operation.getDefaultResponse();
			final List<RESTMockResponseConfig> selectedResponses = responseList.getSelectedValuesList();
			List<String> selectedResponsesNames = selectedResponses.stream().map(ModelItemConfig::getName).toList();
			// Each selected config is turned into its index in the full config list. These indices
			// are ascending because the selection is reported in list order and filtering keeps
			// that order.
			final List<Integer> selectedIndices = selectedResponses.stream().map(restMockResponseList::indexOf)
					.toList();
			if (hasSelectedIndices(selectedIndices)) {
				// A true result means a lone assigned response was selected and the error has
				// already been shown.
				if (isValidResponse(restMockResponse, selectedIndices)) {
					return;
				}

				List<String> assignedResponseName = new ArrayList<>();
				List<String> unassignedResponseName = new ArrayList<>();
				for (final int selectedIndex : selectedIndices) {
					RESTMockResponseConfig response = restMockResponseList.get(selectedIndex);
					if (isAssignedToConditionalMatch(response)) {
						assignedResponseName.add(response.getName());
					} else {
						unassignedResponseName.add(response.getName());
					}
				}

				String assignedResponses = String.join(", ", assignedResponseName);
				String unassignedResponses = String.join(", ", unassignedResponseName);

				if (!assignedResponses.isEmpty() && !unassignedResponses.isEmpty()) {

					String message = String.format(
							"The following responses are assigned to a Conditional Match and cannot be deleted: %s.%n"
							+ "If You click 'Yes', the following responses will be deleted: %s",
							assignedResponses, unassignedResponses);
					if (UISupport.confirm(message, "Delete Signature")) {
						// Responses are kept by name, not by index, so an unassigned response that
						// shares a name with an assigned one is also kept.
						int[] unassignedResponseIndices = selectedIndices.stream()
								.filter(index -> !assignedResponseName.contains(restMockResponseList.get(index).getName()))
								.mapToInt(Integer::intValue)
								.toArray();

						// The names are read before deletion, because the indices no longer match
						// the list once entries are removed.
						List<String> unassignedResponsesNames = Arrays.stream(unassignedResponseIndices)
								.mapToObj(restMockResponseList::get)
								.map(ModelItemConfig::getName)
								.toList();

						deleteResponse(unassignedResponseIndices);
						// If a deleted name equals the operation's default response, read after
						// deletion, the listener is told there is no default by passing null.
						if (unassignedResponsesNames.stream()
								.anyMatch(responseName -> responseName.equals(operation.getDefaultResponse()))) {
							responseChangeListener.onChange(null);
						}
					}
					return;
				}

				if (!assignedResponses.isEmpty()) {
					UISupport.showErrorMessage(MULTIPLE_RESPONSES_ASSIGNED_ERROR_MESSAGE + assignedResponses);
					return;
				}

				if (!unassignedResponses.isEmpty()) {
					// The extra warning appears only when the default response is among the
					// selected names.
					if (selectedResponsesNames.contains(defaultResponse)) {
						final String message = String.format(
								"Warning: %s is selected as default for the virtual service."
										+ " The following responses will be deleted: %s. Click 'Yes' to confirm",
								defaultResponse,
								unassignedResponses);
						confirmAndDeleteResponses(message, selectedIndices, assignedResponseName,
								selectedResponsesNames);
					} else {
						String message = String.format("The following responses will be deleted: %s. Click 'Yes' to confirm", unassignedResponses);
						confirmAndDeleteResponses(message, selectedIndices, assignedResponseName,
								selectedResponsesNames);
					}
				} else {
					boolean confirm = UISupport.confirm("Delete selected response", "Delete");
					if (confirm) {
						deleteResponse(selectedIndices.stream()
								.filter(index -> !assignedResponseName.contains(restMockResponseList.get(index).getName()))
								.mapToInt(Integer::intValue)
								.toArray());
					}
				}
			}
		}

		/**
		 * Asks the user, deletes every selected index whose name is not in the assigned list, and
		 * reports a null default when the default response was among the selected names.
		 */
		private void confirmAndDeleteResponses(String message, List<Integer> selectedIndices,
				List<String> assignedResponseName, List<String> selectedResponsesNames) {
			final boolean confirm = UISupport.confirm(message, "Delete Response");
			if (confirm) {
				deleteResponse(selectedIndices.stream()
						.filter(index -> !assignedResponseName.contains(restMockResponseList.get(index).getName()))
						.mapToInt(Integer::intValue)
						.toArray());

				if (selectedResponsesNames.stream()
						.anyMatch(responseName -> responseName.equals(operation.getDefaultResponse()))) {
					responseChangeListener.onChange(null);
				}
			}
		}

	}

	private boolean hasSelectedIndices(List<Integer> selectedIndices) {
		return !selectedIndices.isEmpty();
	}

	/**
	 * Returns true, after showing the error, only when exactly one response is selected and a
	 * conditional match names it. The caller then stops.
	 */
	private boolean isValidResponse(final RESTMockResponseConfig restMockResponse, final List<Integer> selectedIndices) {
		if (selectedIndices.size() == 1 && Objects.nonNull(restMockResponse)
				&& isAssignedToConditionalMatch(restMockResponse)) {
			UISupport.showErrorMessage(RESPONSE_ASSIGNED_ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Removes from the end of the array backwards. Because the indices are ascending, each removal
	 * leaves the lower indices still waiting valid. For example, [1, 3] removes 3 first and then
	 * 1.
	 */
	private void deleteResponse(final int[] selectedIndices) {
		for (int i = selectedIndices.length - 1; i >= 0; i--) {
			this.operation.removeMockResponse(selectedIndices[i]);
		}
		// The selection is cleared before refreshing because the selected rows may no longer
		// exist.
		responseList.clearSelection();
		refreshResponseList();
	}

	/**
	 * A response counts as assigned only when a conditional match names it. Being the default of a
	 * signature does not count here.
	 */
	private boolean isAssignedToConditionalMatch(RESTMockResponseConfig selectedResponse) {
		return operation.getConfig().getConditionalMatchList().stream()
				.anyMatch(match -> selectedResponse.getName().equals(match.getResponseName()));
	}

	/**
	 * Collects the names of conditional matches whose response name equals the selected response's
	 * name, for the item overview.
	 */
	private List<String> getAssignedConditionalMatchNames(RESTMockResponseConfig selectedResponse) {
		return operation.getConfig().getConditionalMatchList().stream()
				.filter(match -> selectedResponse.getName().equals(match.getResponseName()))
				.map(ConditionalMatchModelConfig::getName)
				.toList();
	}

	/**
	 * Signatures are linked by their default response name instead of by a match's response name.
	 */
	private List<String> getAssignedSignatureNames(RESTMockResponseConfig selectedResponse) {
		return operation.getConfig().getSignatureList().stream()
				.filter(signature -> selectedResponse.getName().equals(signature.getDefaultResponse()))
				.map(ConditionalMatchSignatureModelConfig::getName)
				.toList();
	}

	private final class EditAction extends AbstractAction {
		public EditAction() {
			putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DEFAULT));
			putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.HOVERED));
			putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DISABLED));
			putValue(SHORT_DESCRIPTION, messages.get("Edit the response"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			// The old name and the current default are captured before editing, so a rename can be
			// detected and carried over to the default afterwards.
			RESTMockResponseConfig element = restMockResponseList.get(selectedIndex);
			String oldName = element.getName();
			String defaultResponse = operation.getDefaultResponse();
			RestMockResponse response = operation.getMockResponseAt(selectedIndex);
			new EditMockResponseAction().perform(response, null);
			refreshResponseList();

			// Listeners are notified only on a rename. For example, with default "OK", renaming
			// "OK" to "Success" calls onChange("Success"), while renaming another response passes
			// "OK" unchanged.
			if (!oldName.equals(element.getName())) {
				String currentDefaultResponse = getCurrentDefaultResponse(defaultResponse,
						oldName, element.getName());
				responseChangeListener.onChange(currentDefaultResponse);
				fireItemOverview();
			}
		}
	}

	/**
	 * Returns the new name only when the renamed response was the default; otherwise the default
	 * stays as it was.
	 */
	private String getCurrentDefaultResponse(String defaultResponse, String oldName, String newName) {
		return defaultResponse.equals(oldName) ? newName : defaultResponse;
	}

	private final class MoveUpAction extends AbstractAction {

		public MoveUpAction() {
			SVGIconUtils.setStateImagesToAction(this, "/move_up.svg");
			putValue(SHORT_DESCRIPTION, "Move up");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Set before setSelectedIndex, so the event that call raises does not start a second
			// overview.
			fromMoveAction = true;
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			final String defaultResponse = operation.getDefaultResponse();
			// The selection moves first, so after the swap the selected row still holds the moved
			// response. The button is enabled only without a filter, so this row number matches
			// the config index. For example, index 2 selects row 1 and then swaps entries 2 and 1.
			responseList.setSelectedIndex(selectedIndex - 1);
			operation.swapMockResponses(selectedIndex, selectedIndex - 1);
			// Reordering does not change the default name, but the listener is still told the
			// current default, read before the swap.
			responseChangeListener.onChange(defaultResponse);
			refreshResponseList();
			fireItemOverview();

		}
	}

	private final class MoveDownAction extends AbstractAction {

		public MoveDownAction() {
			SVGIconUtils.setStateImagesToAction(this, "/move_down.svg");
			putValue(SHORT_DESCRIPTION, messages.get("Move down"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			fromMoveAction = true;
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			final String defaultResponse = operation.getDefaultResponse();
			// Mirror of move-up: index 1 selects row 2 and then swaps entries 1 and 2. The button
			// is disabled on the last row, so the target index exists.
			responseList.setSelectedIndex(selectedIndex + 1);
			operation.swapMockResponses(selectedIndex, selectedIndex + 1);
			responseChangeListener.onChange(defaultResponse);
			refreshResponseList();
			fireItemOverview();
		}
	}

	private final class MoveTopAction extends AbstractAction {

		public MoveTopAction() {
			SVGIconUtils.setStateImagesToAction(this, "/dbl_arrow_up.svg");
			putValue(SHORT_DESCRIPTION, messages.get("Move to top"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			fromMoveAction = true;
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			final String defaultResponse = operation.getDefaultResponse();
			// The selection goes to row 0 before the operation moves the entry there, so the moved
			// response stays selected.
			responseList.setSelectedIndex(0);
			operation.moveTopMockResponse(selectedIndex);
			responseChangeListener.onChange(defaultResponse);
			refreshResponseList();
			fireItemOverview();
		}
	}

	private final class MoveBottomAction extends AbstractAction {

		public MoveBottomAction() {
			SVGIconUtils.setStateImagesToAction(this, "/dbl_arrow_down.svg");
			putValue(SHORT_DESCRIPTION, messages.get("Move to bottom"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			fromMoveAction = true;
			RESTMockResponseConfig selectedValue = responseList.getSelectedValue();
			int selectedIndex = restMockResponseList.indexOf(selectedValue);
			if (selectedIndex < 0) {
				return;
			}
			final String defaultResponse = operation.getDefaultResponse();
			// The selection goes to the last row, where moveBottomMockResponse places the moved
			// entry.
			responseList.setSelectedIndex(getResponseCount() - 1);
			operation.moveBottomMockResponse(selectedIndex);
			responseChangeListener.onChange(defaultResponse);
			refreshResponseList();
			fireItemOverview();
		}
	}

	private final class ResponseAddListenerImpl implements ResponseAddListener {
		@Override
		public RestMockResponse onResponseFromFileAdded(ResponseFileModel fileModel) {
			// A unique name is generated from the file's name and all existing response names. The
			// body, HTTP status, content type and, when present, the magic date field are then
			// copied onto the new response.
			String uniqueName = StringUtils.generateUniqueAutoincrementName(fileModel.getName(), getResponseNames());
			RestMockResponse newResponse = operation.addNewMockResponse(uniqueName);
			newResponse.setResponseContent(fileModel.getBody());
			newResponse.setResponseHttpStatus(fileModel.getStatus());
			newResponse.setContentType(fileModel.getContentType());
			fileModel.getMagicDateField().ifPresent(newResponse::setMagicDateField);
			refreshResponseList();
			// The new response is returned so the caller can work with it further.
			return newResponse;
		}

		@Override
		public void onEmptyResponseAdded() {
			// An empty response is created through the standard new-response action on the
			// operation, not built here.
			new NewMockResponseAction().perform(operation, null);
			refreshResponseList();
		}
	}

	/**
	 * Edit, move and delete actions call this listener without a null check, so it must be set
	 * before they run.
	 */
	public void setResponseChangeListener(ResponseChangeListener responseChangeListener) {
		this.responseChangeListener = responseChangeListener;
	}

	/**
	 * fireItemOverview calls this listener on every qualifying selection, so it must be set before
	 * the list is shown.
	 */
	public void setSelectItemListener(ConditionalMatchSelectItemListener selectItemListener) {
		this.selectItemListener = selectItemListener;
	}


	/**
	 * getSize and getElementAt are overridden to read filteredResponses instead of
	 * DefaultListModel's own storage. Because of this, the inherited add and remove methods do not
	 * change what is shown, and every change to the data needs one of the fire methods below.
	 */
	private class ResponseListModel extends DefaultListModel<RESTMockResponseConfig> {
		/**
		 * This is either the source list itself, when no filter is set, or a new list holding only
		 * the matching responses.
		 */
		private List<RESTMockResponseConfig> filteredResponses;
		private String filterText = "";

		public ResponseListModel(List<RESTMockResponseConfig> responses) {
			this.filteredResponses = responses;
		}

		@Override
		public int getSize() {
			return filteredResponses.size();
		}

		@Override
		public RESTMockResponseConfig getElementAt(int index) {
			return filteredResponses.get(index);
		}

		public void setFilterText(String filterText) {
			this.filterText = filterText;
		}

		public void setResponses(List<RESTMockResponseConfig> responses) {
			// A blank filter, including one made only of spaces, shows everything. Otherwise names
			// are matched by case-insensitive substring, so "err" matches both "Error 500" and
			// "ServerError".
			if (this.filterText.isBlank()) {
				this.filteredResponses = responses;
			} else {
				this.filteredResponses = responses.stream()
						.filter(response -> StringUtils.containsIgnoreCase(response.getName(), filterText))
						.toList();
			}
		}

		public void refresh() {
			fireContentsChanged(this, 0, getSize());
		}

		public void fireAdded() {
			fireIntervalAdded(this, getSize(), getSize());
		}

		public void fireRemoved(int index) {
			fireIntervalRemoved(this, index, index);
		}
	}

}
