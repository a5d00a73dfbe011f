/*
 * Provides the Swing panel that lists, filters, orders, adds, edits and deletes the
 * conditional-match signatures stored in a REST mock action's configuration. The list view reads
 * through SignatureListModel, which is a live or filtered view of the config's signature list.
 * Toolbar actions change that config list directly, then call refreshSignatureList to rebuild the
 * view and refreshConditionalMatchDispatcher so that a conditional-match dispatcher reloads its
 * model. Selecting a signature disables the list and computes an ItemOverview of related matches
 * and responses on a background thread, then hands it to the select-item listener on the event
 * thread. The listener and onItemSelected re-enable the list afterwards.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchModelChangedListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchViewSettings;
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
import com.eviware.soapui.ui.conditionalMatching.ConditionalMatchingEditorDialog;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.welvitro.ready.util.XmlBeansUtils;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Acts as a ConditionalMatchSelectItemListener so that sibling views can lock this list while any
 * overview is being built and clear its selection when a different item type is chosen.
 */
public class ConditionalMatchSignatureEditor extends JPanel implements ConditionalMatchSelectItemListener{

    private final static MessageSupport messages = MessageSupport.getMessages(ConditionalMatchSignatureEditor.class);
    private static final String NEW_SIGNATURE_NAME = "New Signature";
    private static final String DELETE_SIGNATURE_TITLE = "Delete Signature";
    private static final String DELETE_DESCRIPTION = "Delete the signature";
    /**
     * The first %s receives the comma-joined names that are still used by matches and the second
     * receives the names that can be removed; this message is shown only when the selection
     * contains both kinds.
     */
    private static final String DELETE_BOTH_TYPE_OF_SIGNATURES_MESSAGE = "The following signatures are assigned to existing matches and cannot be deleted: %s.\n"
            + "If You click 'Yes', the following signatures will be deleted: %s.";

    /**
     * The first %s receives "signature is" or "signatures are" depending on the count, and the
     * second receives the joined names.
     */
    private static final String DELETE_ASSIGNED_SIGNATURES_MESSAGE = "The following %s assigned to existing matches and cannot be deleted: %s.";
    /**
     * The first %s receives "signature" or "signatures" and the second receives the joined names
     * of the signatures that will be removed on confirmation.
     */
    private static final String DELETE_UNASSIGNED_SIGNATURES_MESSAGE = "The following %s will be deleted: %s. \nClick ‘Yes’ to confirm.";
    private SearchField searchField;
    private JButton addButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton moveTopButton;
    private JButton moveBottomButton;
    private JButton helpButton;
    /**
     * Shows whatever SignatureListModel exposes, so its indices match signatureList only while the
     * filter text is blank.
     */
    private JList<ConditionalMatchSignatureModelConfig> signatureJList;
    private SignatureListModel signatureListModel;
    private final RESTMockActionConfig restMockActionModel;
    private final List<RESTMockResponseConfig> responseList;
    private final String defaultResponseName;
    /**
     * The live signature list from the action config; adding, removing, swapping and reordering
     * all happen on this list, and the list model reads it back.
     */
    private final List<ConditionalMatchSignatureModelConfig> signatureList;

    private ConditionalMatchModelChangedListener modelChangedListener;
    private final RestMockAction restMockAction;
    private ConditionalMatchSelectItemListener selectItemListener;
    /**
     * Set by each move action just before it changes the selection programmatically, so the
     * selection listener skips one overview refresh and the action can fire the overview itself
     * after the reorder.
     */
    private boolean fromMoveAction;

    /**
     * Signatures and the config model come from restMockAction, while the response list and
     * default response name come from operation, so the two arguments may be different actions.
     */
    public ConditionalMatchSignatureEditor(final RestMockAction restMockAction, final RestMockAction operation) {
        super(new BorderLayout());
        this.restMockAction = restMockAction;
        this.restMockActionModel = restMockAction.getConfig();
        this.signatureList = restMockActionModel.getSignatureList();
        this.responseList = operation.getConfig().getResponseList();
        this.defaultResponseName = operation.getConfig().getDefaultResponse();

        // The model wraps the live list with an empty filter, so the list shows every signature at
        // first.
        signatureListModel = new SignatureListModel(signatureList);
        signatureJList = new JList<>(signatureListModel);

        signatureJList.setCellRenderer(new SignatureListCellRenderer());
        // Each selection change can start an overview and then recomputes which toolbar buttons
        // are enabled.
        signatureJList.addListSelectionListener(e -> {
            fireItemOverviewIfSelected(e);
            refreshButtons();
        });
        add(buildItemsToolbar(), BorderLayout.NORTH);
        add( new CommonJScrollPane(signatureJList), BorderLayout.CENTER);
        setPreferredSize(ConditionalMatchViewSettings.EDITOR_SIZE);
    }

    public void setConditionalMatchModelChangedListener(ConditionalMatchModelChangedListener modelChangedListener) {
        this.modelChangedListener = modelChangedListener;
    }

    public int getSignaturesCount() {
        return signatureList.size();
    }

    /**
     * Notifies an optional listener; with no listener set, changes are applied to the config
     * silently.
     */
    private void modelChanged() {
        if (Objects.nonNull(modelChangedListener)) {
            modelChangedListener.onModelChanged();
        }
    }

    /**
     * Builds the toolbar in its visible order. Every button except Add starts disabled until
     * refreshButtons sees a selection.
     */
    private JXToolBar buildItemsToolbar() {
        JXToolBar toolbar = UISupport.createSmallToolbar();
        addButton = UISupport.createToolbarButton(new AddAction());
        toolbar.addFixed(addButton);
        deleteButton = UISupport.createToolbarButton(new DeleteSignatureAction());
        deleteButton.setEnabled(false);
        toolbar.addFixed(deleteButton);
        toolbar.addSeparator();

        editButton = UISupport.createToolbarButton(new EditAction());
        editButton.setEnabled(false);
        toolbar.addFixed(editButton);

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

        toolbar.addSeparator();


        // Filtering goes through the list model. A new filter clears the selection, rebuilds the
        // view and then selects the first match, which fires the selection listener and loads that
        // signature's overview.
        searchField = new SearchField(new SearchStateListener() {
            @Override
            public void setFilterText(String text) {
                signatureListModel.setFilterText(text);
                signatureJList.clearSelection();
                refreshSignatureList();
                refreshButtons();
                if (!signatureListModel.filteredSignatures.isEmpty()) {
                    signatureJList.setSelectedIndex(0);
                }
            }

            @Override
            public void clearFilterText() {
                // Clearing the filter shows the full live list again but does not restore or set a
                // selection.
                signatureListModel.setFilterText("");
                refreshSignatureList();
                refreshButtons();
            }
        });
        searchField.setMinimumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        searchField.setPreferredSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        searchField.setMaximumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        toolbar.add(searchField);

        helpButton = ModelItemDesktopPanel
                .createActionButton(new ShowOnlineHelpAction("/virtualization/configure/dispatch/conditional-match.html"), true);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(helpButton);
        return toolbar;
    }
    /**
     * Delete works for one or more selected signatures, while Edit requires exactly one (a count
     * below 2 with a non-null selection). The move pairs share one rule per direction.
     */
    private void refreshButtons() {
        ConditionalMatchSignatureModelConfig selectedRule = signatureJList.getSelectedValue();
        int selectedIndex = signatureJList.getSelectedIndex();
        int selectedIndexCount= signatureJList.getSelectedIndices().length;
        deleteButton.setEnabled(selectedRule != null);
        editButton.setEnabled(selectedRule != null && selectedIndexCount < 2);
        moveUpButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveTopButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveDownButton.setEnabled(enableMoveDownButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveBottomButton.setEnabled(enableMoveDownButtons(selectedRule, selectedIndex, selectedIndexCount));
    }

    /**
     * Moving up is allowed only for a single selection that is not already first and only while no
     * filter is active. An active filter would make the view index differ from the position in
     * signatureList.
     */
    private boolean enableMoveUpButtons(ConditionalMatchSignatureModelConfig signatureModel, int selectedIndex, int selectedIndexCount) {
        if (Objects.nonNull(signatureModel) &&
                selectedIndex > 0 &&
                selectedIndexCount == 1 &&
                signatureListModel.getFilterText().isBlank()) {
                return true;
        }
        return false;
    }

    /**
     * For example, with three signatures, index 2 fails the test 2 < 3 - 1, so Move down and Move
     * to bottom are disabled for the last row.
     */
    private boolean enableMoveDownButtons(ConditionalMatchSignatureModelConfig signatureModel, int selectedIndex, int selectedIndexCount) {
        if (Objects.nonNull(signatureModel) &&
                selectedIndex < signatureJList.getModel().getSize() - 1 &&
                selectedIndexCount == 1 &&
                signatureListModel.getFilterText().isBlank()) {
            return true;
        }
        return false;
    }


    /**
     * Events marked as adjusting and events that leave no selection produce no overview.
     */
    private void fireItemOverviewIfSelected(ListSelectionEvent event) {
        // Selection changes made by a move action refresh the overview themselves
        if(fromMoveAction) {
            // The flag is reset so that it suppresses only the single selection event raised by
            // the move action.
            fromMoveAction = false;
            return;
        }
        if (!event.getValueIsAdjusting() && Objects.nonNull(signatureJList.getSelectedValue())) {
            fireItemOverview();
        }
    }
    /**
     * Requires setSelectItemListener to have been called beforehand, because the listener is used
     * without a null check. Sibling views are told that work has begun before the background
     * thread starts.
     */
    private void fireItemOverview() {
        selectItemListener.onProceedingsHaveBegun(ItemOverviewType.SIGNATURE);
        new Thread(() -> {
            ConditionalMatchSignatureModelConfig selectedSignature = signatureJList.getSelectedValue();
            // The selection may have been cleared before the thread runs; in that case no overview
            // is delivered.
            if (Objects.isNull(selectedSignature)) return;
            List<String> relatedMatches = getAssignedConditionalMatchNames(selectedSignature);
            List<String> relatedResponses = getAssignedResponseNames(selectedSignature);
            // The overview is delivered on the event dispatch thread because the listener updates
            // Swing components.
            SwingUtilities.invokeLater(() -> selectItemListener.onItemSelected(
                    new ItemOverview(ItemOverviewType.SIGNATURE, selectedSignature.getName(), relatedMatches, null, relatedResponses)));
        }).start();
    }

    /**
     * Reapplies the current filter text to the live signature list and then tells the JList that
     * all rows changed. Callers must use this after any change to the list or the filter, because
     * setFilterText alone does not recompute the view.
     */
    public void refreshSignatureList() {
        if (Objects.nonNull(signatureListModel)) {
            signatureListModel.setSignatures(signatureList);
            signatureListModel.refresh();
        }

        if (Objects.nonNull(signatureJList)) {
            signatureJList.invalidate();
            signatureJList.repaint();
        }
    }

    @Override
    public void onProceedingsHaveBegun(ItemOverviewType itemOverviewType) {
        // Guards calls that arrive before the list has been created.
        if (Objects.isNull(signatureJList)) return;
        // The list stays disabled until onItemSelected re-enables it, so the user cannot change
        // the selection while an overview is being computed.
        signatureJList.setEnabled(false);
        // A selection in another item view clears this one, so only one overview source is active
        // at a time; a signature selection keeps its own selection.
        if (itemOverviewType != ItemOverviewType.SIGNATURE) {
            signatureJList.clearSelection();
        }
    }

    @Override
    public void onItemSelected(ItemOverview itemOverview) {
        signatureJList.setEnabled(true);
    }

    public void clearFilters() {
        searchField.clearSearchText();
    }

    private final class AddAction extends AbstractAction {
        public AddAction() {
            putValue(SHORT_DESCRIPTION, messages.get("Add a signature"));
            SVGIconUtils.setStateImagesToAction(this, "/add.svg");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Creates the signature in the config first and gives it a name that does not clash
            // with any existing signature name, so the editor dialog works on a real config entry.
            ConditionalMatchSignatureModelConfig signature = restMockActionModel.addNewSignature();
            signature.setName(StringUtils.generateUniqueAutoincrementName(NEW_SIGNATURE_NAME, getSignatureNames()));
            ConditionalMatchingEditorDialog editor = new ConditionalMatchingEditorDialog(signature, restMockAction, responseList);
            editor.setVisible(true);
            // A cancelled dialog removes the entry at the last index of the signature list. The
            // change notification and refreshes run in both cases.
            if (!editor.isApproved()) {
                restMockActionModel.removeSignature(getSignaturesCount() - 1);
            }
            modelChanged();
            refreshSignatureList();
            refreshConditionalMatchDispatcher();
        }
    }

    /**
     * Names come from the whole live list, not from the filtered view, so a filter cannot cause a
     * duplicate name to be generated.
     */
    private List<String> getSignatureNames() {
            return signatureList.stream()
                    .map(ConditionalMatchSignatureModelConfig::getName)
                    .toList();
    }

    private final class DeleteSignatureAction extends AbstractAction {
        public DeleteSignatureAction() {
            putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DISABLED));
            putValue(SHORT_DESCRIPTION, messages.get(DELETE_DESCRIPTION));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Multiple selection is supported, so one delete can cover several signatures.
            List<ConditionalMatchSignatureModelConfig> selectedSignatures = signatureJList.getSelectedValuesList();
            if (!isValidForDelete(selectedSignatures)) {
                return;
            }
            List<String> assignedSignatureNames = new ArrayList<>();
            List<String> unassignedSignatureNames = new ArrayList<>();
            List<ConditionalMatchSignatureModelConfig> unassignedSignatures = new ArrayList<>();

            // Splits the selection by whether any conditional match refers to the signature by
            // name. Only unassigned signatures can be removed.
            groupSignatures(selectedSignatures, assignedSignatureNames, unassignedSignatureNames, unassignedSignatures);

            String assignedSignaturesMessage = String.join(", ", assignedSignatureNames);
            String unassignedSignaturesMessage = String.join(", ", unassignedSignatureNames);
            // Mixed case: for example, with "A" used by a match and "B" and "C" unused, the
            // confirmation names "A" as kept and "B, C" as deleted. Only B and C are removed if
            // the user confirms.
            if (!assignedSignatureNames.isEmpty() && !unassignedSignaturesMessage.isEmpty()) {
                String message = String.format(DELETE_BOTH_TYPE_OF_SIGNATURES_MESSAGE, assignedSignaturesMessage, unassignedSignaturesMessage);
                if (UISupport.confirm(message, DELETE_SIGNATURE_TITLE)) {
                    deleteSignatures(unassignedSignatures);
                }
                return;
            }
            // Only assigned signatures were selected, so an error is shown and nothing is removed.
            if (!assignedSignatureNames.isEmpty()) {
                String signatureMessage = assignedSignatureNames.size() == 1 ? "signature is" : "signatures are";
                String message = String.format(DELETE_ASSIGNED_SIGNATURES_MESSAGE, signatureMessage , assignedSignaturesMessage);
                UISupport.showErrorMessage(message);
                return;
            }
            // The remaining case has only unassigned signatures, which are removed after
            // confirmation.
            String signatureMessage = unassignedSignatures.size() == 1 ? "signature" : "signatures";
            String message = String.format(DELETE_UNASSIGNED_SIGNATURES_MESSAGE, signatureMessage , unassignedSignaturesMessage);
            if (UISupport.confirm(message, DELETE_SIGNATURE_TITLE)) {
                deleteSignatures(unassignedSignatures);
            }
        }
    }

    private boolean isValidForDelete(List<ConditionalMatchSignatureModelConfig> selectedSignatures) {
        return !selectedSignatures.isEmpty();
    }

    private void groupSignatures(final List<ConditionalMatchSignatureModelConfig> selectedSignatures, List<String> assignedSignatureNames, List<String> unassignedSignatureNames, List<ConditionalMatchSignatureModelConfig> unassignedSignatures) {
        // Null entries in the selection are skipped, so neither list receives them.
        selectedSignatures.stream()
                .filter(Objects::nonNull)
                .forEach(signature -> assignSignature(signature, assignedSignatureNames, unassignedSignatureNames, unassignedSignatures));
    }

    private void assignSignature(ConditionalMatchSignatureModelConfig signature, List<String> assignedSignatureNames, List<String> unassignedSignatureNames, List<ConditionalMatchSignatureModelConfig> unassignedSignatures) {
        if (isAssignedToConditionalMatch(signature)) {
            assignedSignatureNames.add(signature.getName());
        } else {
            unassignedSignatures.add(signature);
            unassignedSignatureNames.add(signature.getName());
        }
    }

    /**
     * Matching is by name: a signature counts as assigned when any conditional match in this
     * action has a signatureName equal to it.
     */
    private boolean isAssignedToConditionalMatch(ConditionalMatchSignatureModelConfig selectedSignature) {
        return restMockActionModel.getConditionalMatchList().stream()
                .anyMatch(match -> selectedSignature.getName().equals(match.getSignatureName()));
    }

    /**
     * Collects the names of every match whose signatureName equals this signature's name, in the
     * order of the config's match list; the result is empty when none refer to it.
     */
    private List<String> getAssignedConditionalMatchNames(ConditionalMatchSignatureModelConfig selectedSignature) {
        return restMockActionModel.getConditionalMatchList()
                .stream()
                .filter(match -> selectedSignature.getName()
                        .equals(match.getSignatureName()))
                .map(ConditionalMatchModelConfig::getName)
                .toList();
    }

    /**
     * Returns the names from the action config's response list that equal the signature's default
     * response. For example, a default of "OK" with responses "OK" and "Err" yields ["OK"]. With
     * no default response, the result is empty.
     */
    private List<String> getAssignedResponseNames(ConditionalMatchSignatureModelConfig selectedSignature) {
        String defaultResponse = selectedSignature.getDefaultResponse();
        if (Objects.isNull(defaultResponse)) return Collections.emptyList();
        return restMockActionModel.getResponseList().stream()
                .map(ModelItemConfig::getName)
                .filter(defaultResponse::equals)
                .toList();
    }

    /**
     * Removes the entries from the live config list, clears the selection so that no stale row
     * stays selected, then rebuilds the view and the dispatcher model. This path does not call
     * modelChanged.
     */
    private void deleteSignatures(List<ConditionalMatchSignatureModelConfig> signatures) {
        signatureList.removeAll(signatures);
        signatureJList.clearSelection();
        refreshSignatureList();
        refreshConditionalMatchDispatcher();
    }

    private final class EditAction extends AbstractAction {
        public EditAction() {
            putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DISABLED));
            putValue(SHORT_DESCRIPTION, messages.get("Edit the signature"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The position is looked up in the live list rather than taken from the view, so
            // editing also works while a filter is active.
            ConditionalMatchSignatureModelConfig signatureModel = signatureJList.getSelectedValue();
            int selectedIndex = signatureList.indexOf(signatureModel);
            if (selectedIndex < 0) return;
            ConditionalMatchSignatureModelConfig selectedSignature = signatureList.get(selectedIndex);
            ConditionalMatchingEditorDialog editor = new ConditionalMatchingEditorDialog(selectedSignature, restMockAction, responseList);
            editor.setVisible(true);
            // Runs whether or not the dialog was approved, so the overview and the dispatcher
            // always reflect what the dialog left in the config.
            modelChanged();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            SVGIconUtils.setStateImagesToAction(this, "/move_up.svg");
            putValue(SHORT_DESCRIPTION, "Move up");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Set before the selection changes so the selection listener skips its overview. The
            // overview is fired explicitly once the swap is done.
            fromMoveAction = true;
            ConditionalMatchSignatureModelConfig selectedSignature = signatureJList.getSelectedValue();
            int selectedIndex = signatureList.indexOf(selectedSignature);
            if (selectedIndex < 0) return;
            // The selection moves to the target row before the swap. After refreshSignatureList,
            // that row holds the moved signature, so the selection follows it.
            signatureJList.setSelectedIndex(selectedIndex - 1);
            // Swaps the signature with its predecessor in the config list. The button rule ensures
            // the index is above 0 and that no filter is active.
            XmlBeansUtils.swapListElements(signatureList, selectedIndex, selectedIndex - 1);
            refreshSignatureList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            SVGIconUtils.setStateImagesToAction(this, "/move_down.svg");
            putValue(SHORT_DESCRIPTION, messages.get("Move down"));

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same sequence as Move up, but the target is the next row; the enable rule keeps the
            // index below the last position.
            fromMoveAction = true;
            ConditionalMatchSignatureModelConfig selectedSignature = signatureJList.getSelectedValue();
            int selectedIndex = signatureList.indexOf(selectedSignature);
            if (selectedIndex < 0) return;
            signatureJList.setSelectedIndex(selectedIndex + 1);
            XmlBeansUtils.swapListElements(signatureList, selectedIndex, selectedIndex + 1);
            refreshSignatureList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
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
            ConditionalMatchSignatureModelConfig selectedSignature = signatureJList.getSelectedValue();
            int selectedIndex = signatureList.indexOf(selectedSignature);
            if (selectedIndex < 0) return;
            // Selects row 0 in advance; after moveToTop and the refresh, the moved signature sits
            // there.
            signatureJList.setSelectedIndex(0);
            XmlBeansUtils.moveToTop(signatureList, selectedIndex);
            refreshSignatureList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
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
            ConditionalMatchSignatureModelConfig selectedSignature = signatureJList.getSelectedValue();
            int selectedIndex = signatureList.indexOf(selectedSignature);
            if (selectedIndex < 0) return;
            // Selects the last row, computed from the full list size, which equals the view size
            // because moves are enabled only without a filter.
            signatureJList.setSelectedIndex(getSignaturesCount() - 1);
            XmlBeansUtils.moveToBottom(signatureList, selectedIndex);
            refreshSignatureList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    public void setSelectItemListener(ConditionalMatchSelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    /**
     * Only a conditional-match dispatcher holds a derived model that needs reloading; with any
     * other dispatcher, config changes are left as they are.
     */
    private void refreshConditionalMatchDispatcher() {
        MockOperationDispatcher dispatcher = restMockAction.getDispatcher();
        if (dispatcher instanceof ConditionalMatchMockOperationDispatcher) {
            ConditionalMatchMockOperationDispatcher conditionalMatchDispatcher = (ConditionalMatchMockOperationDispatcher) dispatcher;
            conditionalMatchDispatcher.refreshConditionalMatchModel();
        }
    }

    /**
     * Overrides getSize and getElementAt, so DefaultListModel's own storage stays empty and all
     * rows come from filteredSignatures. Change events are raised through refresh, fireAdded and
     * fireRemoved.
     */
    private class SignatureListModel extends DefaultListModel<ConditionalMatchSignatureModelConfig> {
        /**
         * With a blank filter, this is the live config list itself, so edits to it show up after
         * refresh. With a filter, it is a separate list built by Stream.toList, which does not
         * change.
         */
        private List<ConditionalMatchSignatureModelConfig> filteredSignatures;
        private String filterText;

        public SignatureListModel(List<ConditionalMatchSignatureModelConfig> signatures) {
            this.filterText = "";
            this.filteredSignatures = signatures;
        }

        @Override
        public int getSize() {
            return filteredSignatures.size();
        }

        @Override
        public ConditionalMatchSignatureModelConfig getElementAt(int index) {
            return filteredSignatures.get(index);
        }

        public String getFilterText() {
            return filterText;
        }

        public void setFilterText(String filterText) {
            // Only stores the text; setSignatures must run afterwards for the view to change.
            this.filterText = filterText;
        }

        public void setSignatures(List<ConditionalMatchSignatureModelConfig> signatures) {
            if (filterText.isBlank()) {
                filteredSignatures = signatures;
            } else {
                // Keeps signatures whose name contains the filter text ignoring case. For example,
                // "auth" keeps "Auth Header" and drops "Query".
                filteredSignatures = signatures.stream().filter(signature -> StringUtils.containsIgnoreCase(signature.getName(), filterText)).toList();
            }
        }
        public void refresh() {
            // Reports every row as changed, because filtering or reordering can affect any
            // position.
            fireContentsChanged(this, 0, getSize());
        }
        public void fireAdded() {
            // Signals a single new row at index getSize().
            fireIntervalAdded(this, getSize(), getSize());
        }
        public void fireRemoved(int index) {
            // Signals removal of the single row at the given index.
            fireIntervalRemoved(this, index, index);
        }
    }


}
