/*
 * A Swing panel that shows the conditional matches of a REST mock action's config in a filterable
 * list and edits them through toolbar actions: add, edit, copy, delete, reorder, record from
 * traffic, and export to JSON or a zip archive. Actions change conditionalMatchList or
 * restMockActionModel; refreshConditionalMatchList then re-applies the name and signature filters
 * to rebuild the visible rows, and most actions also make the action's conditional-match
 * dispatcher reload its model. Every selection change recomputes which buttons are enabled and may
 * start an item overview, which goes to the listener set through setSelectItemListener. That
 * listener must be set before any row can be selected. New matches arrive from AddMatchMenu
 * through ConditionalMatchAddListenerImpl, which creates config entries, maps requests, files or
 * signatures onto them, links signatures and responses, and may inject magic dates and strings
 * into imported response bodies.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchModelChangedListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchRequestFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchViewSettings;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ResponseFileModel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureOption;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ConditionalMatchSelectItemListener;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverview;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview.ItemOverviewType;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesComponentsProvider;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesFormatProvider;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesInjector;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.dates.MagicDatesPathFinder;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.MagicStringInjector;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.recordFromTrafficEditor.ConditionalMatchDiscoveryViewLauncher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor.ResponseAddListener;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchJsonModelMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingModelMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingSignatureModelMapper;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.support.svg.SVGIconUtils;
import com.eviware.soapui.ui.common.dialog.PickUniqueNameDialog;
import com.eviware.soapui.ui.conditionalMatching.ConditionalMatchingEditorDialog;
import com.eviware.soapui.ui.conditionalMatching.ConditionalMatchingSignatureSelector;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.util.FileUtils;
import com.welvitro.ready.util.XmlBeansUtils;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlObject;

public class ConditionalMatchEditor extends JPanel implements ConditionalMatchSelectItemListener {

    private static final MessageSupport messages = MessageSupport.getMessages(ConditionalMatchEditor.class);

    /**
     * Fixed filter options that getAllSignatures always places ahead of the project's own
     * signature names, so the filter offers them even when signatureList is empty. ALL switches
     * signature filtering off, and NO_SIGNATURE keeps matches with a null or blank signature name.
     */
    private static final String[] DEFAULT_SIGNATURES = new String[] { SignatureOption.ALL.getName(),
            SignatureOption.NO_SIGNATURE.getName() };
    /**
     * Base name passed to generateUniqueAutoincrementName for matches created empty or from a
     * signature; the names of the whole list decide the final name.
     */
    private static final String NEW_CONDITIONAL_MATCH_NAME = "New Match";

    private static final String EXPORT_BUTTON_TITLE = "Export to JSON";
    private static final String EXPORT_TO_ZIP_TITLE = "Select destination directory";
    /**
     * The %s receives the current local time truncated to whole seconds. The formatted name then
     * goes through FileUtils.escapeForbiddenCharacters with "-" as the replacement before it
     * becomes the archive's file name.
     */
    private static final String ZIP_FILE_NAME = "readyapi-conditional-matches-%s.zip";
    private static final String CONDITIONAL_MATCHES_EXPORTED_MESSAGE = "Conditional Matches have been exported to %s";
    /**
     * Shown when the bulk writer returns no zip entries for the selection.
     */
    private static final String CONDITIONAL_MATCHES_EXPORT_FAILURE_MESSAGE = "No Conditional Matches have been exported";

    private SearchField searchField;
    private JButton addButton;
    private JButton exportButton;
    private JButton deleteButton;
    private JButton copyButton;
    private JButton editButton;
    private JButton recordButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton moveTopButton;
    private JButton moveBottomButton;
    private JButton helpButton;
    private JLabel signatureSelectorLabel;

    /**
     * Rows come from conditionalMatchListModel, so a row index is a position in the filtered view.
     * It equals a position in conditionalMatchList only while no filter is active.
     */
    private final JList<ConditionalMatchModelConfig> matchList;
    private final ConditionalMatchListModel conditionalMatchListModel;
    /**
     * Holds the currently selected signature filter name; its element list is recomputed from
     * getAllSignatures on every access.
     */
    private final SignatureListModel signatureListModel;
    private final RESTMockActionConfig restMockActionModel;
    /**
     * Response list of the operation's config; it is handed to every
     * ConditionalMatchingEditorDialog opened here.
     */
    private final List<RESTMockResponseConfig> responseList;
    /**
     * Obtained once from restMockActionModel. The delete, copy and move actions change it
     * directly, and its order is the order in which matches are listed and moved.
     */
    private final List<ConditionalMatchModelConfig> conditionalMatchList;
    private final List<ConditionalMatchSignatureModelConfig> signatureList;
    private final WsdlProject currentProject;
    private final ConditionalMatchJsonModelMapper conditionalMatchJsonModelMapper;
    private final SignatureVerifier signatureVerifier;
    /**
     * Bound to ConditionalMatchJsonFileWriter from the injector; it is used only when two or more
     * selected matches are exported together.
     */
    private final ConditionalMatchBulkFileWriter bulkFileWriter;
    private ConditionalMatchModelChangedListener modelChangedListener;
    private ResponseAddListener responseAddListener;
    /**
     * These two mappers are filled in by initMappers at the end of the constructor. They are used
     * when a match is built from a signature and when a new signature is built from a match.
     */
    private ConditionalMatchingSignatureModelMapper conditionalMatchingSignatureModelMapper;
    private ConditionalMatchingModelMapper conditionalMatchingModelMapper;
    private final RestMockAction restMockAction;
    private final ConditionalMatchAddListener conditionalMatchAddListener;
    private final MagicStringInjector jsonMagicStringInjector;
    private final MagicDatesComponentsProvider magicDatesComponentsProvider;
    private final MagicDatesFormatProvider magicDatesFormatProvider;
    /**
     * Resolved lazily by getRecordFromTrafficViewLauncher on the first record click.
     */
    private ConditionalMatchDiscoveryViewLauncher recordFromTrafficViewLauncher;
    /**
     * Receives item-overview events. fireItemOverview calls it without a null check, so
     * setSelectItemListener must run before any row can be selected.
     */
    private ConditionalMatchSelectItemListener selectItemListener;
    // Set by the move actions so the selection change they cause does not fire a second item overview
    private boolean fromMoveAction;

    /**
     * The operation argument supplies the project and the response list. restMockAction is the
     * action whose dispatcher is refreshed and which the dialogs edit.
     */
    public ConditionalMatchEditor(RESTMockActionConfig restMockActionModel, RestMockAction operation,
            RestMockAction restMockAction) {
        super(new BorderLayout());
        this.restMockAction = restMockAction;
        // Collaborators come from the application's Guice injector, not from the caller.
        Injector injector = ReadyApiServiceLocator.getInstance().getInjector();
        this.conditionalMatchJsonModelMapper = injector.getInstance(ConditionalMatchJsonModelMapper.class);
        this.signatureVerifier = injector.getInstance(SignatureVerifier.class);
        // Picks the MagicStringInjector binding qualified with the name "JSON"; it is used when
        // response bodies imported from files get magic strings.
        this.jsonMagicStringInjector = injector.getInstance(Key.get(MagicStringInjector.class, Names.named("JSON")));
        this.magicDatesComponentsProvider = injector.getInstance(MagicDatesComponentsProvider.class);
        this.magicDatesFormatProvider = injector.getInstance(MagicDatesFormatProvider.class);
        this.restMockActionModel = restMockActionModel;
        // Both lists are read once here; later refreshes re-filter these same references instead
        // of reading the config again.
        this.conditionalMatchList = restMockActionModel.getConditionalMatchList();
        this.signatureList = restMockActionModel.getSignatureList();
        this.currentProject = operation.getMockService().getProject();
        this.responseList = operation.getConfig().getResponseList();
        this.bulkFileWriter = injector.getInstance(ConditionalMatchJsonFileWriter.class);

        // Starts unfiltered, so the model initially serves conditionalMatchList itself.
        this.conditionalMatchListModel = new ConditionalMatchListModel(this.conditionalMatchList);
        this.signatureListModel = new SignatureListModel();
        // With ALL selected, getSignatureName falls back to the ALL label when the toolbar label
        // is built.
        signatureListModel.setSelectedItem(SignatureOption.ALL.getName());
        this.matchList = new JList<>(conditionalMatchListModel);
        this.matchList.setCellRenderer(new ConditionalMatchListCellRenderer());
        // Each selection change may first start an item overview, then recomputes which toolbar
        // buttons apply to the new selection.
        this.matchList.addListSelectionListener(e -> {
            fireItemOverviewIfSelected(e);
            refreshButtons();
        });

        // The toolbar is built before conditionalMatchAddListener is assigned. This works because
        // AddAction reads that field only when the button is clicked.
        add(buildItemsToolbar(), BorderLayout.NORTH);
        add(new CommonJScrollPane(this.matchList), BorderLayout.CENTER);
        setPreferredSize(ConditionalMatchViewSettings.EDITOR_SIZE);
        this.conditionalMatchAddListener = new ConditionalMatchAddListenerImpl();
        initMappers();
    }

    /**
     * Fetches both editor-model mappers from the injector; it is called once, from the
     * constructor.
     */
    private void initMappers(){
        Injector injector = ReadyApiServiceLocator.getInstance().getInjector();
        conditionalMatchingSignatureModelMapper = injector.getInstance(ConditionalMatchingSignatureModelMapper.class);
        conditionalMatchingModelMapper = injector.getInstance(ConditionalMatchingModelMapper.class);
    }

    public ConditionalMatchAddListener getConditionalMatchAddListener() {
        return conditionalMatchAddListener;
    }

    public void setConditionalMatchModelChangedListener(ConditionalMatchModelChangedListener modelChangedListener) {
        this.modelChangedListener = modelChangedListener;
    }

    public void setResponseAddListener(ResponseAddListener responseAddListener) {
        this.responseAddListener = responseAddListener;
    }

    /**
     * Does nothing when no model-changed listener has been registered.
     */
    private void modelChanged() {
        if (Objects.nonNull(modelChangedListener)) {
            modelChangedListener.onModelChanged();
        }
    }

    /**
     * Every button that depends on the selection starts disabled and is enabled later by
     * refreshButtons. Add and record stay enabled because refreshButtons never touches them.
     */
    private JXToolBar buildItemsToolbar() {
        JXToolBar toolbar = UISupport.createSmallToolbar();
        this.addButton = UISupport.createToolbarButton(new AddAction());
        toolbar.addFixed(this.addButton);
        this.exportButton = UISupport.createToolbarButton(new ExportAction());
        this.exportButton.setEnabled(false);
        toolbar.addFixed(this.exportButton);
        this.deleteButton = UISupport.createToolbarButton(new DeleteAction());
        this.deleteButton.setEnabled(false);
        toolbar.addFixed(this.deleteButton);
        toolbar.addSeparator();
        this.copyButton = UISupport.createToolbarButton(new CopyAction());
        this.copyButton.setEnabled(false);
        toolbar.addFixed(this.copyButton);
        this.editButton = UISupport.createToolbarButton(new EditAction());
        this.editButton.setEnabled(false);
        toolbar.addFixed(this.editButton);
        toolbar.addSeparator();
        this.recordButton = UISupport.createToolbarButton(new RecordAction());
        this.recordButton.setEnabled(true);
        toolbar.addFixed(this.recordButton);
        this.moveUpButton = UISupport.createToolbarButton(new MoveUpAction());
        this.moveUpButton.setEnabled(false);
        toolbar.addFixed(this.moveUpButton);
        this.moveDownButton = UISupport.createToolbarButton(new MoveDownAction());
        this.moveDownButton.setEnabled(false);
        toolbar.addFixed(this.moveDownButton);
        this.moveTopButton = UISupport.createToolbarButton(new MoveTopAction());
        this.moveTopButton.setEnabled(false);
        toolbar.addFixed(this.moveTopButton);
        this.moveBottomButton = UISupport.createToolbarButton(new MoveBottomAction());
        this.moveBottomButton.setEnabled(false);
        toolbar.addFixed(this.moveBottomButton);

        searchField = new SearchField(new SearchStateListener() {
            @Override
            public void setFilterText(String text) {
                matchList.clearSelection();
                conditionalMatchListModel.setFilterText(text);
                refreshConditionalMatchList();
                refreshButtons();
                // Reads the inner model's private field directly, which Java allows inside the
                // same top-level class.
                if (!conditionalMatchListModel.filteredMatches.isEmpty()) {
                    matchList.setSelectedIndex(0);
                }
            }

            @Override
            public void clearFilterText() {
                // Unlike setFilterText, this leaves the selection as it is and auto-selects no
                // row.
                conditionalMatchListModel.setFilterText("");
                refreshConditionalMatchList();
                refreshButtons();
            }
        });
        // Equal minimum, preferred and maximum sizes keep the search field at a fixed width inside
        // the toolbar.
        searchField.setMinimumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        searchField.setPreferredSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        searchField.setMaximumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        toolbar.add(searchField);

        toolbar.addSeparator();
        // The label starts from getSignatureName, which shows ALL unless the selected filter name
        // is also the name of a project signature.
        signatureSelectorLabel = LabelFactory.createDefaultLabel(getSignatureName());
        signatureSelectorLabel.setForeground(GlobalColors.BLACK);
        signatureSelectorLabel.setMinimumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        signatureSelectorLabel.setPreferredSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        signatureSelectorLabel.setMaximumSize(ConditionalMatchViewSettings.SEARCH_SIZE);
        JButton selectSignatureButton = buildSelectSignatureButton();
        toolbar.add(new JLabel("Filtered by: "));
        toolbar.add(signatureSelectorLabel);
        toolbar.add(selectSignatureButton);
        JButton clearSignatureButton = buildClearSignatureButton();
        toolbar.add(clearSignatureButton);
        
        // Help button that opens the online page for conditional matching.
        helpButton = ModelItemDesktopPanel.createActionButton(
                new ShowOnlineHelpAction("/virtualization/configure/dispatch/conditional-match.html"), true);
        toolbar.add(helpButton);

        return toolbar;
    }

    /**
     * Returns the selected filter name only if signatureList holds a signature with exactly that
     * name; any other selection yields the ALL name. Example: with signatures A and B and the
     * selection NO_SIGNATURE, the label shows the ALL name, unless a signature happens to carry
     * the NO_SIGNATURE name.
     */
    private String getSignatureName() {
        return signatureList.stream()
                .map(ConditionalMatchSignatureModelConfig::getName)
                .filter(name -> name.equals(signatureListModel.getSelectedItem()))
                .findFirst().orElse(SignatureOption.ALL.getName());
    }

    private String[] getSignatureNames() {
        return signatureList.stream()
                .map(ConditionalMatchSignatureModelConfig::getName)
                .toArray(String[]::new);
    }

    /**
     * Puts the two fixed options first, then the project names in list order, without removing
     * duplicates. With signatures A and B the result is ALL, NO_SIGNATURE, A, B.
     */
    private String[] getAllSignatures() {
        return Stream.of(DEFAULT_SIGNATURES, getSignatureNames())
                .flatMap(Stream::of)
                .toArray(String[]::new);
    }

    /**
     * Uses the full list regardless of filters, so uniqueness checks for new names also see hidden
     * matches.
     */
    private List<String> getConditionalMatchNames() {
        return conditionalMatchList.stream()
                .map(ConditionalMatchModelConfig::getName)
                .toList();
    }

    /**
     * The move flag is consumed by the first selection event after a move. Otherwise an overview
     * starts only for a settled, non-adjusting event with a row actually selected, so clearing the
     * selection starts none.
     */
    private void fireItemOverviewIfSelected(ListSelectionEvent event) {
        if (fromMoveAction) {
            fromMoveAction = false;
            return;
        }
        if (!event.getValueIsAdjusting() && matchList.getSelectedValue() != null) {
            fireItemOverview();
        }
    }

    /**
     * Tells the listener synchronously that a conditional-match overview is starting, then reads
     * the selection on a new thread and posts onItemSelected back to the event dispatch thread
     * through invokeLater. If the selection is gone by then, onItemSelected is never sent. A
     * missing signature or response name becomes an empty list rather than a list holding null.
     */
    private void fireItemOverview() {
        selectItemListener.onProceedingsHaveBegun(ItemOverviewType.CONDITIONAL_MATCH);
        new Thread(() -> {
            ConditionalMatchModelConfig selectedConditionalMatch = matchList.getSelectedValue();
            if (selectedConditionalMatch == null) {
                return;
            }
            String relatedSignature = selectedConditionalMatch.getSignatureName();
            String relatedResponse = selectedConditionalMatch.getResponseName();
            SwingUtilities.invokeLater(() -> selectItemListener.onItemSelected(
                    new ItemOverview(ItemOverviewType.CONDITIONAL_MATCH,
                            selectedConditionalMatch.getName(),
                            null,
                            relatedSignature != null ? List.of(relatedSignature) : Collections.emptyList(),
                            relatedResponse != null ? List.of(relatedResponse) : Collections.emptyList())
            ));
        }).start();
    }

    /**
     * Re-enables the list that onProceedingsHaveBegun disabled, whatever item the overview was
     * for.
     */
    @Override
    public void onItemSelected(ItemOverview itemOverview) {
        matchList.setEnabled(true);
    }

    /**
     * Disables the list while any overview is loading. For overviews of other item types it also
     * clears the selection, so only a conditional-match overview keeps a row highlighted.
     */
    @Override
    public void onProceedingsHaveBegun(ItemOverviewType itemOverviewType) {
        if (matchList == null) {
            return;
        }
        matchList.setEnabled(false);
        if (itemOverviewType != ItemOverviewType.CONDITIONAL_MATCH) {
            matchList.clearSelection();
        }
    }

    /**
     * Reads the selector's result right after setVisible returns; a null result leaves every
     * filter unchanged. On a choice the selection is cleared, the combo model and the list filter
     * both take the name, and the label shows that name directly rather than through
     * getSignatureName.
     */
    private JButton buildSelectSignatureButton() {
        ImageIcon icon = SVGCollectionManager.getOrCreateImage("/filter_default.svg", SVGIconState.DEFAULT);
        JButton selectSignatureButton = new JButton(icon);
        selectSignatureButton.setBorderPainted(false);
        selectSignatureButton.setOpaque(false);
        selectSignatureButton.setIcon(icon);
        selectSignatureButton.addActionListener(e -> {
            ConditionalMatchingSignatureSelector editor = new ConditionalMatchingSignatureSelector(signatureList, true);
            editor.setVisible(true);
            if (editor.getSelectedSignatureName() != null) {
                matchList.clearSelection();
                signatureListModel.setSelectedItem(editor.getSelectedSignatureName());
                conditionalMatchListModel.setFilterSignatureName(editor.getSelectedSignatureName());
                refreshConditionalMatchList();
                refreshButtons();
                signatureSelectorLabel.setText(editor.getSelectedSignatureName());
            }
        });
        return selectSignatureButton;
    }

    /**
     * Resets only the signature filter to ALL; any search text stays applied.
     */
    private JButton buildClearSignatureButton() {
        ImageIcon icon = SVGCollectionManager.getOrCreateImage("/clear.svg", SVGIconState.DEFAULT);
        JButton clearSignatureButton = new JButton(icon);
        clearSignatureButton.setBorderPainted(false);
        clearSignatureButton.setOpaque(false);
        clearSignatureButton.setIcon(icon);
        clearSignatureButton.addActionListener(e -> {
            signatureListModel.setSelectedItem(SignatureOption.ALL.getName());
            conditionalMatchListModel.setFilterSignatureName(SignatureOption.ALL.getName());
            refreshConditionalMatchList();
            refreshButtons();
            signatureSelectorLabel.setText(getSignatureName());
        });
        return clearSignatureButton;
    }

    /**
     * Delete and export need at least one selected row, and edit and copy need exactly one. The
     * four move buttons need exactly one row, no active filter, and a row not already at that end.
     * Example: with three unfiltered matches, selecting row 0 disables up and top and enables down
     * and bottom; selecting row 2 does the reverse.
     */
    private void refreshButtons() {
        ConditionalMatchModelConfig selectedRule = matchList.getSelectedValue();
        int selectedIndex = matchList.getSelectedIndex();
        int selectedIndexCount = matchList.getSelectedIndices().length;
        deleteButton.setEnabled(selectedRule != null);
        exportButton.setEnabled(selectedRule != null);
        editButton.setEnabled(enableButtons(selectedRule, selectedIndexCount));
        copyButton.setEnabled(enableButtons(selectedRule, selectedIndexCount));
        moveUpButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveTopButton.setEnabled(enableMoveUpButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveDownButton.setEnabled(enableMoveDownButtons(selectedRule, selectedIndex, selectedIndexCount));
        moveBottomButton.setEnabled(enableMoveDownButtons(selectedRule, selectedIndex, selectedIndexCount));
    }

    private boolean enableButtons(ConditionalMatchModelConfig conditionalMatchModel, int selectedIndexCount) {
        if (conditionalMatchModel == null || selectedIndexCount >= 2) {
            return false;
        }
        return true;
    }

    /**
     * selectedIndex <= 0 covers both the first row and -1 for no selection. Moves are refused
     * under any text or signature filter because the move actions map the selected match to a
     * full-list index and then select that index on the JList. The two agree only when the view
     * shows the whole list.
     */
    private boolean enableMoveUpButtons(ConditionalMatchModelConfig conditionalMatchModel, int selectedIndex, int selectedIndexCount) {
        if (conditionalMatchModel == null || selectedIndex <= 0 || selectedIndexCount >= 2 ||
                !conditionalMatchListModel.getFilterText().isBlank() || !conditionalMatchListModel.getFilterSignatureName().equals(SignatureOption.ALL.getName())) {
            return false;
        }
        return true;
    }

    /**
     * The last row is getSize() - 1 of the filtered view. On an empty list that is -1, but
     * selectedRule is null there anyway, so the buttons stay off.
     */
    private boolean enableMoveDownButtons(ConditionalMatchModelConfig conditionalMatchModel, int selectedIndex, int selectedIndexCount) {
        if (conditionalMatchModel == null || selectedIndex >= matchList.getModel().getSize() - 1 ||
                selectedIndexCount >= 2 || !conditionalMatchListModel.getFilterText().isBlank() || !conditionalMatchListModel.getFilterSignatureName().equals(SignatureOption.ALL.getName())) {
            return false;
        }
        return true;
    }

    /**
     * Counts the full list, not the filtered view. The bottom move and the cancel paths of the add
     * listener use it to find the index of the last match.
     */
    public int getConditionalMatchCount(){
        return conditionalMatchList.size();
    }

    /**
     * Re-applies the current text and signature filters to conditionalMatchList, fires a contents
     * change over the view, then invalidates and repaints the JList. Call it after any change to
     * the list.
     */
    public void refreshConditionalMatchList(){
        if(conditionalMatchListModel != null){
            this.conditionalMatchListModel.setConditionalMatches(this.conditionalMatchList);
            this.conditionalMatchListModel.refresh();
        }
        if (matchList != null) {
            this.matchList.invalidate();
            this.matchList.repaint();
        }
    }

    /**
     * Only a dispatcher of the conditional-match type is told to reload its model; any other
     * dispatcher set on the action is left alone.
     */
    private void refreshConditionalMatchDispatcher() {
        MockOperationDispatcher dispatcher = restMockAction.getDispatcher();
        if (dispatcher instanceof ConditionalMatchMockOperationDispatcher conditionalMatchDispatcher) {
            conditionalMatchDispatcher.refreshConditionalMatchModel();
        }
    }

    /**
     * Resets both the search text and the signature filter to ALL, rebuilds the view and updates
     * the toolbar label.
     */
    public void clearFilters() {
        searchField.clearSearchText();
        signatureListModel.setSelectedItem(SignatureOption.ALL.getName());
        conditionalMatchListModel.setFilterSignatureName(SignatureOption.ALL.getName());
        refreshConditionalMatchList();
        refreshButtons();
        signatureSelectorLabel.setText(getSignatureName());
    }

    private boolean hasSelectedItems(List<ConditionalMatchModelConfig> selectedMatches) {
        return !selectedMatches.isEmpty();
    }

    /**
     * Removes only the selected entries from the full list, whatever filter is active. The
     * selection is cleared before the rebuild because the rows it named are gone.
     */
    private void deleteMatches(List<ConditionalMatchModelConfig> selectedMatches) {
        conditionalMatchList.removeAll(selectedMatches);
        matchList.clearSelection();
        refreshConditionalMatchList();
    }

    /**
     * Caches the launcher after the first lookup.
     */
    private ConditionalMatchDiscoveryViewLauncher getRecordFromTrafficViewLauncher() {
        if (recordFromTrafficViewLauncher == null) {
            recordFromTrafficViewLauncher = ReadyApiServiceLocator.getInstance().getInjector().getInstance(ConditionalMatchDiscoveryViewLauncher.class);
        }
        return recordFromTrafficViewLauncher;
    }
    public void setSelectItemListener(ConditionalMatchSelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    private final class AddAction extends AbstractAction {

        public AddAction() {
            putValue(SHORT_DESCRIPTION, messages.get("Add a Conditional Match"));
            SVGIconUtils.setStateImagesToAction(this, "/add.svg");
        }

        /**
         * The menu receives the current match names, the signatures and the shared add listener,
         * so whatever the user picks comes back through ConditionalMatchAddListenerImpl.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            AddMatchMenu menu = new AddMatchMenu(currentProject, getConditionalMatchNames(), restMockActionModel.getSignatureList());
            menu.setConditionalMatchAddListener(conditionalMatchAddListener);
            menu.show(addButton, addButton.getX(), addButton.getY());
        }
    }

    private final class EditAction extends AbstractAction {

        public EditAction() {
            putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/rename.svg", SVGIconState.DISABLED));
            putValue(SHORT_DESCRIPTION, messages.get("Edit the Conditional Match"));
        }

        /**
         * The dialog edits the selected match in place. Afterwards this notifies the model
         * listener, rebuilds the overview and refreshes the dispatcher, whether or not the dialog
         * was approved.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ConditionalMatchModelConfig selectedMatch = matchList.getSelectedValue();
            if (selectedMatch == null) {
                return;
            }

            ConditionalMatchingEditorDialog editor = new ConditionalMatchingEditorDialog(selectedMatch, restMockAction, responseList);
            editor.setVisible(true);
            modelChanged();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class RecordAction extends AbstractAction {
        public RecordAction() {
            SVGIconUtils.setStateImagesToAction(this, "/radio_button_selected_hovered.svg");
            putValue(SHORT_DESCRIPTION, messages.get("Record from traffic"));
        }

        /**
         * Once the discovery view call returns, the model listener is notified and the dispatcher
         * reloads its model.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            getRecordFromTrafficViewLauncher().showConditionalMatchDiscoveryView(restMockAction);
            modelChanged();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveUpAction extends AbstractAction {
        public MoveUpAction() {
            SVGIconUtils.setStateImagesToAction(this, "/move_up.svg");
            putValue(SHORT_DESCRIPTION, "Move up");
        }

        /**
         * Sets the flag before changing the selection, so the resulting selection event only
         * refreshes buttons and starts no overview; the overview is started once, explicitly,
         * after the reorder. Because the selection moves to the target row before the swap, that
         * row holds the moved match after the refresh. Example: with index 2 selected, the
         * selection goes to 1, elements 2 and 1 swap, and row 1 now shows the match.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            fromMoveAction = true;
            ConditionalMatchModelConfig selectedMatch = matchList.getSelectedValue();
            int selectedIndex = conditionalMatchList.indexOf(selectedMatch);
            // A null selection is not in the list, so indexOf returns -1 and nothing moves.
            if (selectedIndex < 0) {
                return;
            }

            matchList.setSelectedIndex(selectedIndex - 1);
            XmlBeansUtils.swapListElements(conditionalMatchList, selectedIndex, selectedIndex - 1);
            refreshConditionalMatchList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveTopAction extends AbstractAction {

        public MoveTopAction() {
            SVGIconUtils.setStateImagesToAction(this, "/dbl_arrow_up.svg");
            putValue(SHORT_DESCRIPTION, messages.get("Move to top"));
        }

        /**
         * Uses the same flag handling as MoveUpAction. Row 0 is selected, and the element at
         * selectedIndex is passed to XmlBeansUtils.moveToTop.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            fromMoveAction = true;
            ConditionalMatchModelConfig selectedMatch = matchList.getSelectedValue();
            int selectedIndex = conditionalMatchList.indexOf(selectedMatch);
            if (selectedIndex < 0) {
                return;
            }

            matchList.setSelectedIndex(0);
            XmlBeansUtils.moveToTop(conditionalMatchList, selectedIndex);
            refreshConditionalMatchList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveDownAction extends AbstractAction {
        public MoveDownAction() {
            SVGIconUtils.setStateImagesToAction(this, "/move_down.svg");
            putValue(SHORT_DESCRIPTION, messages.get("Move down"));
        }

        /**
         * Mirrors MoveUpAction, with the selection going to the next row and the element swapping
         * with it. Example: in a list of three, the match at index 0 ends up at index 1 and stays
         * selected.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            fromMoveAction = true;
            ConditionalMatchModelConfig conditionalMatch = matchList.getSelectedValue();
            int selectedIndex = conditionalMatchList.indexOf(conditionalMatch);
            if (selectedIndex < 0) {
                return;
            }

            matchList.setSelectedIndex(selectedIndex + 1);
            XmlBeansUtils.swapListElements(conditionalMatchList, selectedIndex, selectedIndex + 1);
            refreshConditionalMatchList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class MoveBottomAction extends AbstractAction {

        public MoveBottomAction() {
            SVGIconUtils.setStateImagesToAction(this, "/dbl_arrow_down.svg");
            putValue(SHORT_DESCRIPTION, messages.get("Move to bottom"));
        }

        /**
         * The selection goes to the last index of the full list. That is also the last row,
         * because moves are enabled only without filters.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            fromMoveAction = true;
            ConditionalMatchModelConfig selectedMatch = matchList.getSelectedValue();
            int selectedIndex = conditionalMatchList.indexOf(selectedMatch);
            if (selectedIndex < 0) {
                return;
            }

            matchList.setSelectedIndex(getConditionalMatchCount() - 1);
            XmlBeansUtils.moveToBottom(conditionalMatchList, selectedIndex);
            refreshConditionalMatchList();
            fireItemOverview();
            refreshConditionalMatchDispatcher();
        }
    }

    private final class ExportAction extends AbstractAction {
        public ExportAction() {
            SVGIconUtils.setStateImagesToAction(this, "/servicev_export_document.svg");
            putValue(SHORT_DESCRIPTION, EXPORT_BUTTON_TITLE);
        }

        /**
         * One selected match opens the single JSON export dialog, and two or more are written
         * together into one zip archive. An empty selection does nothing.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            int[] selectedIndices = matchList.getSelectedIndices();
            if (selectedIndices.length == 1) {
                openExportToJsonDialog(matchList.getSelectedValue());
            } else if (selectedIndices.length > 1) {
                exportToZip(matchList.getSelectedValuesList());
            }
        }

        private void openExportToJsonDialog(ConditionalMatchModelConfig selectedModel) {
            ExportToJsonDialog exportToJSONDialog = new ExportToJsonDialog(selectedModel);
            exportToJSONDialog.show();
        }

        /**
         * The directory chooser starts in the user's home directory, and a null result means it
         * was cancelled. zipDirectory is the archive file path inside the chosen directory, named
         * from ZIP_FILE_NAME. The export counts as successful when the writer returns at least one
         * entry; the selection is then cleared, otherwise an error is shown.
         */
        private void exportToZip(List<ConditionalMatchModelConfig> selectedModels) {
            File userHome = new File(System.getProperty("user.home"));
            File parentDirectory = UISupport.getFileDialogs().saveAsDirectory(this, EXPORT_TO_ZIP_TITLE, userHome);
            if (parentDirectory == null) {
                return;
            }

            File zipDirectory = new File(parentDirectory, FileUtils.escapeForbiddenCharacters(ZIP_FILE_NAME.formatted(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)), "-"));
            List<ZipEntry> savedEntries = bulkFileWriter.writeBulk(zipDirectory, selectedModels);
            if(!savedEntries.isEmpty()) {
                UISupport.showInfoMessage(CONDITIONAL_MATCHES_EXPORTED_MESSAGE.formatted(zipDirectory.getAbsolutePath()), "Export successful");
                matchList.clearSelection();
            } else{
                UISupport.showErrorMessage(CONDITIONAL_MATCHES_EXPORT_FAILURE_MESSAGE);
            }
        }
    }

    private final class DeleteAction extends AbstractAction {
        public DeleteAction() {
            putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/delete.svg", SVGIconState.DISABLED));
            putValue(SHORT_DESCRIPTION, messages.get("Delete the Conditional Match"));
        }

        /**
         * The confirm text is singular or plural by selection size. The dispatcher reloads only
         * after the user confirmed and the matches were removed.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            List<ConditionalMatchModelConfig> selectedMatches = matchList.getSelectedValuesList();
            if (!hasSelectedItems(selectedMatches)) {
                return;
            }
            if(UISupport.confirm(selectedMatches.size() > 1 ? "Delete selected Conditional Matches" : "Delete selected Conditional Match", "Delete Conditional Matches")){
                deleteMatches(selectedMatches);
                refreshConditionalMatchDispatcher();
            }
        }
    }

    private final class CopyAction extends AbstractAction {
        public CopyAction() {
            putValue(SHORT_DESCRIPTION, messages.get("Copy the Conditional Match"));
            putValue(SMALL_ICON, SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.DEFAULT));
            putValue("rolloverIcon", SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.HOVERED));
            putValue("disabledIcon", SVGCollectionManager.getOrCreateImage("/clone.svg", SVGIconState.DISABLED));
        }

        /**
         * The dialog is given every name in the full list, including those hidden by filters. The
         * suggestion appends " - Copy", so "Login" becomes "Login - Copy". The copy is made only
         * if the name dialog is approved.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ConditionalMatchModelConfig selectedMatch = matchList.getSelectedValue();
            if (selectedMatch == null) {
                return;
            }

            List<String> list = conditionalMatchList.stream()
                    .map(ConditionalMatchModelConfig::getName)
                    .toList();
            String suggestName = selectedMatch.getName() + " - Copy";
            PickUniqueNameDialog uniqueNamePicker = new PickUniqueNameDialog("Copy Conditional Match", list, suggestName);
            uniqueNamePicker.setMessage("Please provide unique match name:");
            uniqueNamePicker.setVisible(true);
            if (uniqueNamePicker.isApproved()) {
                copyMatch(selectedMatch, uniqueNamePicker.getSelectedName());
                refreshConditionalMatchDispatcher();
            }
        }

        /**
         * Appends a new entry, replaces its content with a deep copy of the selected XML, then
         * sets the name. The name must be set after set(copy), because XmlObject.set overwrites
         * the whole content, including the copied name.
         */
        private void copyMatch(ConditionalMatchModelConfig selectedMatch, String uniqueName) {
            XmlObject copy = selectedMatch.copy();
            ConditionalMatchModelConfig newMatch = restMockActionModel.addNewConditionalMatch();
            newMatch.set(copy);
            newMatch.setName(uniqueName);

            refreshConditionalMatchList();
        }
    }

    /**
     * Serves rows from its own filteredMatches list instead of DefaultListModel's internal
     * storage, so rows added through inherited methods would not show. filteredMatches is either
     * the source list itself or a filtered snapshot built by setConditionalMatches.
     */
    private class ConditionalMatchListModel extends DefaultListModel<ConditionalMatchModelConfig> {

        private List<ConditionalMatchModelConfig> filteredMatches;
        private String filterText = "";
        private String filterSignatureName = SignatureOption.ALL.getName();

        public ConditionalMatchListModel(List<ConditionalMatchModelConfig> filteredMatches) {
            this.filteredMatches = filteredMatches;
        }

        @Override
        public int getSize() {
            return filteredMatches.size();
        }

        @Override
        public ConditionalMatchModelConfig getElementAt(int index) {
            return filteredMatches.get(index);
        }

        public String getFilterText() {
            return filterText;
        }

        public void setFilterText(String filterText) {
            this.filterText = filterText;
        }

        public String getFilterSignatureName() {
            return filterSignatureName;
        }

        public void setFilterSignatureName(String filterSignatureName) {
            this.filterSignatureName = filterSignatureName;
        }

        /**
         * With no text and the ALL signature filter the source list is used as is; otherwise both
         * filters apply together, and a match must pass both. Text matching is a case-insensitive
         * substring test on the name, so "log" keeps "Login" and "Catalog". The filtered result
         * comes from Stream.toList and is unmodifiable.
         */
        public void setConditionalMatches(List<ConditionalMatchModelConfig> conditionalMatches) {
            if (filterText.isBlank() && filterSignatureName.equals(SignatureOption.ALL.getName())) {
                this.filteredMatches = conditionalMatches;
            } else {
                Stream<ConditionalMatchModelConfig> stream = conditionalMatches.stream();
                if (!filterText.isBlank()) {
                    stream = stream.filter(match -> StringUtils.containsIgnoreCase(match.getName(), filterText));
                }
                if (!filterSignatureName.equals(SignatureOption.ALL.getName())) {
                    stream = stream.filter(this::isSignatureNameMatch);
                }
                this.filteredMatches = stream.toList();
            }
        }

        /**
         * NO_SIGNATURE keeps matches whose signature name is null or blank; any other filter name
         * needs exact, case-sensitive equality.
         */
        private boolean isSignatureNameMatch(ConditionalMatchModelConfig match) {
            if (filterSignatureName.equals(SignatureOption.NO_SIGNATURE.getName())) {
                if (match.getSignatureName() == null || match.getSignatureName().isBlank()) {
                    return true;
                }
            } else {
                if (match.getSignatureName() != null && match.getSignatureName().equals(filterSignatureName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Notifies listeners that rows from 0 to the current size changed, which makes the JList
         * re-read its size and elements.
         */
        public void refresh() {
            fireContentsChanged(this, 0, getSize());
        }
    }

    /**
     * A raw combo model whose elements are recomputed from getAllSignatures on every call, so
     * signatures added later appear without rebuilding it. DefaultComboBoxModel itself keeps the
     * selected item. In this class the selection is only read back through getSelectedItem in
     * getSignatureName.
     */
    private class SignatureListModel extends DefaultComboBoxModel {
        @Override
        public int getSize(){
            return getAllSignatures().length;
        }
        @Override
        public Object getElementAt(int index){
            return getAllSignatures()[index];
        }
    }

    /**
     * Receives the choices made in AddMatchMenu. Each add path creates a new entry through
     * restMockActionModel.addNewConditionalMatch, fills it from a request, a file or a signature,
     * and names it.
     */
    private class ConditionalMatchAddListenerImpl implements ConditionalMatchAddListener {

        @Override
        public void onMatchAdded(RestRequest selectedRequest, String requestName) {
            ConditionalMatchModelConfig createdConditionalMatch = restMockActionModel.addNewConditionalMatch();
            conditionalMatchJsonModelMapper.mapFromRestRequest(selectedRequest, createdConditionalMatch);
            createdConditionalMatch.setName(requestName);
            findMatchingSignature(createdConditionalMatch)
                    .ifPresent(createdConditionalMatch::setSignatureName);
            refreshConditionalMatchList();
            onMatchImportFinished();
        }

        @Override
        public void onEmptyMatchAdded() {
            ConditionalMatchModelConfig emptyMatch = restMockActionModel.addNewConditionalMatch();
            emptyMatch.setName(com.eviware.soapui.support.StringUtils.generateUniqueAutoincrementName(NEW_CONDITIONAL_MATCH_NAME, getConditionalMatchNames()));

            ConditionalMatchingEditorDialog editor = new ConditionalMatchingEditorDialog(emptyMatch, restMockAction, responseList);
            editor.setVisible(true);
            if (editor.isApproved()) {
                onMatchImportFinished();
            } else {
                restMockActionModel.removeConditionalMatch(getConditionalMatchCount() - 1);
            }
            modelChanged();
        }

        @Override
        public void onMatchFromFileAdded(ConditionalMatchRequestFileModel fileModel) {
            Optional<RestMockResponse> addedResponse = fileModel.getResponseModel()
                    .map(responseModel -> responseAddListener.onResponseFromFileAdded(injectMagicSyntax(fileModel.getRequestModel(), responseModel)));
            ConditionalMatchModelConfig createdConditionalMatch = restMockActionModel.addNewConditionalMatch();
            conditionalMatchJsonModelMapper.mapFromFile(fileModel, createdConditionalMatch);
            createdConditionalMatch.setName(com.eviware.soapui.support.StringUtils.generateUniqueAutoincrementName(fileModel.getRequestModel().getName(), getConditionalMatchNames()));

            addedResponse
                    .ifPresentOrElse(
                            response -> createdConditionalMatch.setResponseName(response.getName()),
                            () -> createdConditionalMatch.setResponseName(restMockAction.getDefaultResponse()));

            ConditionalMatchSignatureModelConfig conditionalMatchSignature = getOrCreateSignature(createdConditionalMatch);
            createdConditionalMatch.setSignatureName(conditionalMatchSignature.getName());
            modelChanged();
        }

        @Override
        public void onMatchFromSignatureAdded(ConditionalMatchSignatureModelConfig signature){
            ConditionalMatchModelConfig newMatch = restMockActionModel.addNewConditionalMatch();

            final ConditionalMatchingEditorDataModel signatureModel =
                    conditionalMatchingSignatureModelMapper.mapFromConditionalMatchSignatureModelConfig(signature,
                            ConditionalMatchingSignatureModelMapper.MappingMode.SIGNATURE_TO_MATCH_MODEL);
            conditionalMatchingModelMapper.mapToConditionalMatchModelConfig(signatureModel, newMatch);
            newMatch.setName(com.eviware.soapui.support.StringUtils.generateUniqueAutoincrementName(NEW_CONDITIONAL_MATCH_NAME, getConditionalMatchNames()));

            ConditionalMatchingEditorDialog editor = new ConditionalMatchingEditorDialog(newMatch, restMockAction, responseList);
            editor.setVisible(true);
            if (editor.isApproved()) {
                onMatchImportFinished();
            } else {
                restMockActionModel.removeConditionalMatch(getConditionalMatchCount() - 1);
            }
            modelChanged();
        }

        @Override
        public void onMatchImportFinished() {
            refreshConditionalMatchDispatcher();
        }

        /**
         * Takes the first signature, in list order, that signatureVerifier accepts for the match.
         */
        private Optional<String> findMatchingSignature(ConditionalMatchModelConfig conditionalMatch) {
            return signatureList.stream()
                    .filter(signature -> signatureVerifier.matches(conditionalMatch, signature))
                    .map(ConditionalMatchSignatureModelConfig::getName)
                    .findFirst();
        }

        /**
         * Each kind of injection is controlled by its own application setting, and both are off by
         * default. Dates run before strings, so the string injector may see a body the date step
         * has already changed. The same responseModel is mutated and returned.
         */
        private ResponseFileModel injectMagicSyntax(ConditionalMatchFileModel requestModel, ResponseFileModel responseModel) {
            if (ApplicationEnvironment.getSettings().getBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, false)) {
                injectMagicDates(requestModel, responseModel);
            }
            if (ApplicationEnvironment.getSettings().getBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_PROPERTY_EXPANSION, false)) {
                injectMagicStrings(requestModel, responseModel);
            }
            return responseModel;
        }

        private void injectMagicDates(ConditionalMatchFileModel requestModel, ResponseFileModel responseModel) {
            // The provider picks a path finder from the request body and may offer none, in which
            // case the response stays untouched. A finder that finds no path still calls
            // setMagicPath, with null.
            Optional<MagicDatesPathFinder> pathFinder = magicDatesComponentsProvider.getPathFinder(requestModel.getBody());
            pathFinder.ifPresent(magicDatesPathFinder -> {
                Optional<String> magicDateFieldPath = magicDatesPathFinder.findPath(requestModel.getBody());
                setMagicPath(requestModel, responseModel, magicDateFieldPath.orElse(null));
            });
        }

        private void setMagicPath (ConditionalMatchFileModel requestModel, ResponseFileModel responseModel, String magicPath) {
            // The magic date field is set even when the path is null. The value at that path is
            // looked up with a fresh path finder for the request body.
            responseModel.setMagicDateField(magicPath);
            Optional<String> magicDateFieldValue = magicDatesComponentsProvider.getPathFinder(requestModel.getBody())
                    .flatMap(pathFinder -> pathFinder.findValue(requestModel.getBody(), magicPath));
            injectMagicValue(responseModel, magicDateFieldValue.orElse(null));
        }

        private void injectMagicValue(ResponseFileModel responseModel, String magicValue) {
            // The injector is chosen from the response body. A missing or unparsable value passes
            // a null date to it, and the body is replaced only when an injector exists.
            Optional<MagicDatesInjector> magicDatesInjector = magicDatesComponentsProvider.getInjector(responseModel.getBody());
            LocalDateTime magicDate = magicValue == null ? null : parseMagicDate(magicValue);
            magicDatesInjector.ifPresent(datesInjector -> responseModel.setBody(datesInjector.inject(responseModel.getBody(), magicDate)));
        }

        private void injectMagicStrings(ConditionalMatchFileModel requestModel, ResponseFileModel responseModel) {
            responseModel.setBody(jsonMagicStringInjector.inject(requestModel.getBody(), responseModel.getBody()));
        }

        /**
         * Uses the format the provider currently gives and turns a parse failure into null.
         */
        private LocalDateTime parseMagicDate(String magicDate) {
            return parse(magicDatesFormatProvider.get(), magicDate).orElse(null);
        }

        /**
         * SimpleDateFormat.parse(String) reads from the start of the text and ignores trailing
         * characters. The resulting instant is converted to a local date-time in the system
         * default zone, and a ParseException yields empty instead of propagating.
         */
        private Optional<LocalDateTime> parse(SimpleDateFormat dateFormat, String text) {
            try {
                return Optional.of(dateFormat.parse(text)
                        .toInstant()
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime());
            } catch (ParseException e) {
                return Optional.empty();
            }
        }

        /**
         * Reuses the first signature the verifier accepts for the match, reading the config's list
         * at call time. A new signature is appended only when none matches.
         */
        private ConditionalMatchSignatureModelConfig getOrCreateSignature(ConditionalMatchModelConfig conditionalMatch) {
            return restMockActionModel.getSignatureList().stream()
                    .filter(signature -> signatureVerifier.matches(conditionalMatch, signature))
                    .findFirst()
                    .orElseGet(() -> addNewSignature(conditionalMatch));
        }

        private ConditionalMatchSignatureModelConfig addNewSignature(ConditionalMatchModelConfig conditionalMatch) {
            // The mapper fills the new signature from the match before the name is set. The name
            // that remains is therefore the generated one, based on "Signature" and unique among
            // the current signature names.
            ConditionalMatchSignatureModelConfig newSignature = restMockActionModel.addNewSignature();
            conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(conditionalMatch, newSignature);
            newSignature.setName(com.eviware.soapui.support.StringUtils.generateUniqueAutoincrementName("Signature", getSignatureNames()));
            return newSignature;
        }

        /**
         * Hides the outer getSignatureNames inside this class, so addNewSignature uses this List
         * form. It reads from the config at call time rather than from the cached signatureList.
         */
        private List<String> getSignatureNames() {
            return restMockActionModel.getSignatureList().stream()
                    .map(ConditionalMatchSignatureModelConfig::getName)
                    .toList();
        }
    }
}
