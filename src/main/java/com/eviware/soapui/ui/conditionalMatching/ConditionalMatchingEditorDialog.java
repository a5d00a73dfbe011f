/*
 * Edits one conditional match or one signature of a REST mock action in a modal dialog, with the
 * mode set by which constructor runs. Each constructor maps the stored config into a
 * ConditionalMatchingEditorDataModel, and the body and headers panels edit that model's trees
 * directly. Every tree change runs the inner listener, which re-checks duplicate names and
 * operators and enables or disables the save buttons. Save paths map the model back into the
 * selected config, or into a new signature appended to the action's list. Before that,
 * SignatureVerifier is used to refuse a signature whose parameters already exist under another
 * name. Renames are kept in the model and the labels until a save applies them.
 */
package com.eviware.soapui.ui.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.OperatorVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureOption;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureVerifier;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor.AddRequestFromApiDialog;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchJsonModelMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingModelMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingSignatureModelMapper;
import com.eviware.soapui.model.conditionalMatching.mappers.ConditionalMatchingSignatureModelMapper.MappingMode;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.eviware.soapui.ui.common.ThemeUtils;
import com.eviware.soapui.ui.common.dialog.PickUniqueNameDialog;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.eviware.soapui.ui.conditionalMatching.ConditionalMatchingResponseSelector.ResponseType;
import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiServiceLocator;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.tabbedpane.TabbedPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import net.miginfocom.swing.MigLayout;

/**
 * Builds its content through buildContent and closes through the base dialog's dialogApproved and
 * dialogCancelled.
 */
public class ConditionalMatchingEditorDialog extends ReadyApiBaseDialog {

    private static final String CONDITIONAL_MATCH_DIALOG_TITLE = "Conditional Match Editor";
    private static final String SIGNATURE_DIALOG_TITLE = "Signature Editor";
    private static final String BODY = "Body";
    private static final String HEADERS = "Headers";
    private static final String SAVE_SIGNATURE_DIALOG_TITLE = "Save Signature As";
    private static final String SAVE_SIGNATURE_DIALOG_MESSAGE = "Please provide unique Signature name:";
    private static final String SAVE_SIGNATURE_DIALOG_ERROR_MESSAGE = "Signature with this name already exists!";
    private static final String EDIT_CONDITIONAL_MATCH_NAME_DIALOG_TITLE = "Edit Conditional Match name";
    private static final String EDIT_CONDITIONAL_MATCH_NAME_DIALOG_MESSAGE = "Please provide unique Conditional Match name:";
    private static final String EDIT_CONDITIONAL_MATCH_NAME_DIALOG_ERROR_MESSAGE = "Conditional Match with this name already exists!";
    private static final String EDIT_SIGNATURE_NAME_DIALOG_TITLE = "Edit Signature name";
    private static final String EDIT_SIGNATURE_NAME_DIALOG_MESSAGE = "Please provide unique Signature name:";
    private static final String EDIT_SIGNATURE_NAME_DIALOG_ERROR_MESSAGE = "Signature with this name already exists!";
    /**
     * The name of the conflicting stored signature is appended to this text when the error is
     * shown.
     */
    private static final String SIGNATURE_ALREADY_EXISTS_ERROR_MESSAGE = "You cannot save signature. \nSignature with exact the same parameters and headers already exists: ";
    /**
     * Tooltip of the save-as-signature button; the html tags let the label wrap onto two lines.
     */
    private static final String SAVE_AS_SIGNATURE_WARNING_MESSAGE = """
            <html>Please note that every conditional match condition <br>will be mapped to Exists condition on signature. </html>""";
    /**
     * Used by getName in place of a null signature name, so unnamed signatures still take part in
     * the list of taken names.
     */
    private static final String NO_SIGNATURE = "";

    /**
     * Size used in conditional match mode (1050 by 580); signature mode uses the narrower 930 with
     * the same 580 height.
     */
    private static final int DEFAULT_DIALOG_WIDTH = 1050;
    private static final int DEFAULT_SIGNATURE_DIALOG_WIDTH = 930;
    private static final int DEFAULT_DIALOG_HEIGHT = 580;
    private static final int TABBED_PANE_WIDTH = 960;
    private static final int TABBED_PANE_HEIGHT = 350;

    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
    private static final int HGAP = 15;
    private static final int VGAP = 8;
    /**
     * Left-aligned rows with 15 px horizontal and 8 px vertical gaps are used for most sections;
     * the right-aligned layout below holds the Save and Cancel buttons.
     */
    private static final FlowLayout DEFAULT_HORIZONTAL_LAYOUT = new FlowLayout(FlowLayout.LEFT, HGAP, VGAP);
    private static final FlowLayout DEFAULT_RIGHT_HORIZONTAL_LAYOUT = new FlowLayout(FlowLayout.RIGHT, 8, VGAP);
    private static final Border MAIN_SECTION_PADDING = BorderFactory.createEmptyBorder(2, 15, 2, 15);
    /**
     * Static, so the icon is loaded once when the class loads and shared by every dialog instance.
     */
    private static Icon ADD_ITEM_ICON = SVGCollectionManager.getOrCreateImage("/add_item.svg", SVGIconState.DEFAULT);

    /**
     * Working copy that all edits go to; stored configs change only when a save path maps it back.
     */
    private final ConditionalMatchingEditorDataModel dataModel;
    /**
     * Set only by the signature constructor; the save paths search the signature list and the
     * match list for this name to carry a rename over. It stays null in conditional match mode.
     */
    private String oldSignatureName;

    private JLabel conditionalMatchNameLabel;
    private JLabel signatureNameLabel;
    private JLabel responseNameLabel;
    /**
     * DEFAULT means the virtual action default response and NAMED means the response label holds a
     * response name. It stays null in conditional match mode until the response selector returns a
     * choice.
     */
    private ResponseType responseType;
    private JLabel warningLabel;

    /**
     * Created only in conditional match mode, so updateDialogValidationState checks it for null.
     */
    private JButton saveAsButton;
    /**
     * Holds either the plain Save button or the signature save button, chosen in buildBottomPanel.
     */
    private JButton saveButton;

    private ConditionalMatchingPanel bodyMatchingPanel;
    private ConditionalMatchingPanel headersMatchingPanel;

    private ConditionalMatchingSignatureModelMapper conditionalMatchingSignatureModelMapper;
    private ConditionalMatchingModelMapper conditionalMatchingModelMapper;
    private ConditionalMatchJsonModelMapper conditionalMatchJsonModelMapper;

    private final EditorMode editorMode;
    /**
     * Config of the mock action that owns both the signature list and the conditional match list;
     * every name lookup and every new signature goes through it.
     */
    private final RESTMockActionConfig restMockActionModel;
    private List<RESTMockResponseConfig> responseList;
    /**
     * Only one of these two fields is set, depending on the constructor used.
     */
    private ConditionalMatchSignatureModelConfig selectedSignature;
    private ConditionalMatchModelConfig selectedConditionalMatch;

    private final RestMockAction restMockAction;

    private SignatureVerifier signatureVerifier;

    private OperatorVerifier operatorVerifier;

    /**
     * Created in both modes but shown only in conditional match mode, where its state is written
     * to the match on save.
     */
    private JCheckBox verifyHeaderCheckBox;
    // Set by the refresh button: an empty string means no matching signature was found
    private String updatedSignatureName;

    public ConditionalMatchingEditorDialog(ConditionalMatchSignatureModelConfig selectedSignature, RestMockAction restMockAction,
                                           List<RESTMockResponseConfig> responseList) {
        super("Signature Editor", new Dimension(DEFAULT_SIGNATURE_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));
        // Must run before dataModel is assigned, because the mapper used on the next line is
        // fetched here.
        initContext();
        this.restMockAction = restMockAction;
        this.dataModel = conditionalMatchingSignatureModelMapper
                .mapFromConditionalMatchSignatureModelConfig(selectedSignature, MappingMode.SIGNATURE_TO_SIGNATURE_MODEL);
        // A signature flagged as using the virtual action response starts as DEFAULT; any other
        // starts as NAMED.
        this.responseType = selectedSignature.getVirtualActionResponse() ? ResponseType.DEFAULT : ResponseType.NAMED;
        this.editorMode = EditorMode.SIGNATURE;
        this.restMockActionModel = restMockAction.getConfig();
        this.selectedSignature = selectedSignature;
        this.responseList = responseList;
        this.oldSignatureName = selectedSignature.getName();
    }

    /**
     * Conditional match mode: selectedSignature, oldSignatureName and responseType stay null here.
     */
    public ConditionalMatchingEditorDialog(ConditionalMatchModelConfig selectedConditionalMatch, RestMockAction restMockAction,
                                           List<RESTMockResponseConfig> responseList) {
        super(CONDITIONAL_MATCH_DIALOG_TITLE, DEFAULT_DIALOG_SIZE);
        initContext();
        this.restMockAction = restMockAction;
        this.dataModel = conditionalMatchingModelMapper.mapFromConditionalMatchModelConfig(selectedConditionalMatch);
        this.editorMode = EditorMode.CONDITIONAL_MATCH;
        this.restMockActionModel = restMockAction.getConfig();
        this.selectedConditionalMatch = selectedConditionalMatch;
        this.responseList = responseList;
    }

    /**
     * Pulls the mappers and verifiers from the service locator's Guice injector; both constructors
     * call it first.
     */
    private void initContext() {
        Injector injector = ReadyApiServiceLocator.getInstance().getInjector();
        conditionalMatchingSignatureModelMapper = injector.getInstance(ConditionalMatchingSignatureModelMapper.class);
        conditionalMatchingModelMapper = injector.getInstance(ConditionalMatchingModelMapper.class);
        conditionalMatchJsonModelMapper = injector.getInstance(ConditionalMatchJsonModelMapper.class);
        signatureVerifier = injector.getInstance(SignatureVerifier.class);
        operatorVerifier = injector.getInstance(OperatorVerifier.class);
    }

    /**
     * Builds the response picker row on the left and the Save and Cancel buttons on the right of
     * the base dialog's bottom panel. Its contents are removed before they are added again.
     */
    private void buildBottomPanel() {
        setBottomPanelVisible(true);
        bottomPanel.setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));
        bottomPanel.removeAll();
        JPanel leftBottomPanel = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        leftBottomPanel.setBackground(getDefaultBackgroundColor());
        responseNameLabel = LabelFactory.createBoldLabel(getResponseName());
        responseNameLabel.setForeground(getResponseFontColor());
        JButton selectResponseButton = buildSelectResponseButton();
        leftBottomPanel.add(new JLabel("Response: "));
        leftBottomPanel.add(responseNameLabel);
        leftBottomPanel.add(selectResponseButton);

        buttonsPanel = new JPanel(DEFAULT_RIGHT_HORIZONTAL_LAYOUT);
        buttonsPanel.setBackground(getDefaultBackgroundColor());

        // A signature that some conditional match references gets the signature save button
        // labelled Save, which checks for duplicates and renames references. Any other case gets
        // the plain Save button.
        if (editorMode.equals(EditorMode.SIGNATURE) && isAssignedToConditionalMatch(dataModel.getSignatureName())) {
            saveButton = buildSaveAsNewSignatureButton();
        } else {
            saveButton = buildSaveButton();
        }
        // Open cell edits reach dataModel when Save is pressed. A row they make invalid disables
        // Save, and a disabled button does not complete the click.
        saveButton.getModel().addChangeListener(e -> {
            if (saveButton.getModel().isPressed()) {
                bodyMatchingPanel.stopEditing();
                headersMatchingPanel.stopEditing();
            }
        });

        buttonsPanel.add(saveButton);
        buttonsPanel.add(buildCancelButton());
        bottomPanel.add(leftBottomPanel, "west");
        bottomPanel.add(buttonsPanel, "east");
    }

    /**
     * In signature mode with the virtual action flag set, the fixed default label is returned.
     * Otherwise the model's response name is used, and a null or empty name falls back to the
     * action's default response; for example, an empty name yields
     * restMockAction.getDefaultResponse().
     */
    private String getResponseName() {
        if (editorMode == EditorMode.SIGNATURE && this.selectedSignature.getVirtualActionResponse()){
            return "Virtual Action Default";
        }
        return Objects.nonNull(dataModel.getResponseName()) && !dataModel.getResponseName().isEmpty() ? dataModel.getResponseName() : restMockAction.getDefaultResponse();
    }

    /**
     * The button shows only an icon; the click opens the response selector over responseList.
     */
    private JButton buildSelectResponseButton() {
        ImageIcon editIconBlack = SVGCollectionManager.getOrCreateImage("/servicev_edit_response.svg", SVGIconState.DEFAULT);
        JButton selectResponseButton = new JButton();
        selectResponseButton.setBorderPainted(false);
        selectResponseButton.setOpaque(false);
        selectResponseButton.setIcon(editIconBlack);
        // The response label's text is what all save paths later store as the response name. A
        // cancelled selector leaves label and responseType as they were.
        selectResponseButton.addActionListener(e -> {
            // The selector is told whether it serves a signature; after setVisible returns, its
            // choice is read from it.
            ConditionalMatchingResponseSelector editor = new ConditionalMatchingResponseSelector(responseList, editorMode == EditorMode.SIGNATURE);
            editor.setVisible(true);
            if (editor.getResponseType() == null) {
                return;
            }
            RESTMockResponseConfig selectedResponse = editor.getSelectedResponse();
            this.responseType = editor.getResponseType();
            // In conditional match mode selectedSignature is null, so only the label and
            // responseType change here.
            if(responseType == ResponseType.DEFAULT){
                responseNameLabel.setText("Virtual Action Default");
                responseNameLabel.setForeground(GlobalColors.AZOV_SEA);
                if (Objects.nonNull(selectedSignature )){
                    selectedSignature.setVirtualActionResponse(true);
                }
            } else if (selectedResponse != null)  {
                responseNameLabel.setText(selectedResponse.getName());
                responseNameLabel.setForeground(ThemeUtils.isLightTheme() ? Color.BLACK : Color.WHITE);
                if (Objects.nonNull(selectedSignature )){
                    selectedSignature.setVirtualActionResponse(false);
                }
            }
        });
        return selectResponseButton;
    }

    /**
     * The top and main sections go into the returned panel, while buildBottomPanel fills the base
     * dialog's own bottom panel.
     */
    @Override
    public JComponent buildContent() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));
        contentPanel.add(buildTopSection());
        contentPanel.add(buildMainSection());
        buildBottomPanel();
        return contentPanel;
    }

    /**
     * Shows both names, and places the rename button next to the name this mode may change. In
     * conditional match mode the signature name is followed by the refresh button instead.
     */
    private JPanel buildTopSection() {
        JPanel topSection = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        this.conditionalMatchNameLabel = LabelFactory.createBoldLabel(dataModel.getConditionalMatchName());
        this.signatureNameLabel = LabelFactory.createBoldLabel(dataModel.getSignatureName());
        ImageIcon editIconBlack = SVGCollectionManager.getOrCreateImage("/servicev_edit_response.svg", SVGIconState.DEFAULT);
        JButton editNameButton = new JButton();
        editNameButton.setBorderPainted(false);
        editNameButton.setOpaque(false);
        editNameButton.setIcon(editIconBlack);
        editNameButton.addActionListener(e -> {
            if (editorMode.equals(EditorMode.CONDITIONAL_MATCH)) {
                editConditionalMatchName();
            } else {
                editSignatureName();
            }
        });
        topSection.add(LabelFactory.createDefaultLabel("Conditional match:"));
        topSection.add(conditionalMatchNameLabel);
        if (editorMode.equals(EditorMode.CONDITIONAL_MATCH)) {
            topSection.add(editNameButton);
        }
        topSection.add(LabelFactory.createDefaultLabel("Signature:"));
        topSection.add(signatureNameLabel);
        if (editorMode.equals(EditorMode.SIGNATURE)) {
            topSection.add(editNameButton);
        } else {
            topSection.add(buildRefreshButton());
        }
        return topSection;
    }

    /**
     * Maps the current model into a throwaway match config and looks for the first stored
     * signature that the verifier matches. The result is only held in updatedSignatureName, and
     * the plain Save applies it. With no match the label is set to null and "" is stored.
     */
    private JButton buildRefreshButton() {
        ImageIcon refreshIcon = SVGCollectionManager.getOrCreateImage("/refresh_icon.svg", SVGIconState.DEFAULT);
        JButton refreshButton = new JButton();
        refreshButton.setBorderPainted(false);
        refreshButton.setOpaque(false);
        refreshButton.setIcon(refreshIcon);
        refreshButton.setToolTipText("Refresh signature");
        refreshButton.addActionListener(e -> {
            ConditionalMatchModelConfig tempMatch = ConditionalMatchModelConfig.Factory.newInstance();
            conditionalMatchingModelMapper.mapToConditionalMatchModelConfig(dataModel, tempMatch);
            Optional<String> findSignature = findMatchingSignature(tempMatch);
            findSignature.ifPresentOrElse(this::setUpdatedSignatureName,
                    () -> setUpdatedSignatureName(""));
            signatureNameLabel.setText(findSignature.orElse(null));
        });
        return refreshButton;
    }

    private void setUpdatedSignatureName(String name) {
        this.updatedSignatureName = name;
    }

    /**
     * Both panels get their trees straight from dataModel, so their edits change the model in
     * place. The second flag is true only for the body panel, and the third is true in signature
     * mode.
     */
    private JPanel buildMainSection() {
        JPanel mainSection = new JPanel();
        mainSection.setLayout(new BoxLayout(mainSection, BoxLayout.Y_AXIS));
        TabbedPane tabbedPane = new TabbedPane();
        tabbedPane.setBorder(MAIN_SECTION_PADDING);
        tabbedPane.setPreferredSize(new Dimension(TABBED_PANE_WIDTH, TABBED_PANE_HEIGHT));
        bodyMatchingPanel = new ConditionalMatchingPanel(dataModel.getBodyMatchingTree(),
                true, editorMode == EditorMode.SIGNATURE);
        headersMatchingPanel = new ConditionalMatchingPanel(dataModel.getHeadersMatchingTree(),
                false, editorMode == EditorMode.SIGNATURE);
        // One listener per tree, each re-evaluating duplicates in its own tree before the shared
        // validation.
        bodyMatchingPanel.addListener(new ConditionalMatchingTreeModelListener(dataModel.getBodyMatchingTree()));
        headersMatchingPanel.addListener(new ConditionalMatchingTreeModelListener(dataModel.getHeadersMatchingTree()));
        tabbedPane.addTab(BODY, bodyMatchingPanel);
        tabbedPane.addTab(HEADERS, headersMatchingPanel);
        JPanel addItemPanel = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        JButton addItemButton = ButtonFactory.createLinkButton(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Add parameter acts on whichever tab is selected, body or headers.
                ConditionalMatchingPanel selectedPanel = (ConditionalMatchingPanel) tabbedPane.getSelectedComponent();
                selectedPanel.addParameter();
            }
        });
        addItemButton.setIcon(ADD_ITEM_ICON);
        addItemButton.setText("Add parameter");
        addItemPanel.add(addItemButton);
        JPanel checkBoxPanel = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        verifyHeaderCheckBox = ButtonFactory.createCheckBox("Verify header values");
        checkBoxPanel.add(verifyHeaderCheckBox);
        verifyHeaderCheckBox.setSelected(dataModel.isVerifyHeader());
        JPanel warningsPanel = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        this.warningLabel = new JLabel();
        this.warningLabel.setForeground(Color.RED);
        // The text uses EditorMode.toString, so it names the current mode in words.
        warningLabel.setText("%s should not contain duplicate parameter names!".formatted(editorMode));
        warningLabel.setVisible(false);
        warningsPanel.add(warningLabel);
        JPanel buttonsPanel = new JPanel(DEFAULT_HORIZONTAL_LAYOUT);
        // Save-as-signature and both load buttons exist only in conditional match mode.
        if (editorMode == EditorMode.CONDITIONAL_MATCH) {
            saveAsButton = buildSaveAsSignatureButton();
            buttonsPanel.add(saveAsButton);
            buttonsPanel.add(buildLoadFromSignatureButton());
            buttonsPanel.add(buildLoadFromAPIsButton());
        }
        mainSection.add(tabbedPane);
        mainSection.add(addItemPanel);
        if (editorMode == EditorMode.CONDITIONAL_MATCH) {
            mainSection.add(checkBoxPanel);
        }
        mainSection.add(warningsPanel);
        mainSection.add(buttonsPanel);
        return mainSection;
    }

    /**
     * Saves the match's current conditions as a new signature; the tooltip warns how conditions
     * are mapped.
     */
    private JButton buildSaveAsSignatureButton() {
        JButton saveAsSignatureButton = buildSaveSignatureButton("Save as signature");
        saveAsSignatureButton.setToolTipText(SAVE_AS_SIGNATURE_WARNING_MESSAGE);
        return saveAsSignatureButton;
    }

    /**
     * Signature mode uses the same duplicate-checking flow under the label Save, for signatures
     * referenced by matches.
     */
    private JButton buildSaveAsNewSignatureButton() {
        return buildSaveSignatureButton("Save");
    }

    /**
     * Maps the model into a fresh signature and searches the stored list for another with the same
     * parameters. If none exists, the user picks a new unique name, pending renames are carried
     * over, and the signature is appended to the action. If one exists, saving goes ahead only
     * when it is the edited signature itself in signature mode.
     */
    private JButton buildSaveSignatureButton(String label) {
        JButton saveAsSignatureButton = ButtonFactory.createDefaultActionButton();
        saveAsSignatureButton.setText(label);
        saveAsSignatureButton.addActionListener(e -> {
            ConditionalMatchSignatureModelConfig tempSignature = ConditionalMatchSignatureModelConfig.Factory.newInstance();
            conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(dataModel, tempSignature);
            // Renames in the signature list and in referencing matches run only once the save is
            // accepted. In conditional-match mode oldSignatureName is null, so updateMatches
            // touches no match.
            Optional<String> matchingSignatureName = findMatchingSignature(tempSignature);
            // Runs before the duplicate check, so the stored signature's default response is set
            // whichever branch follows; DEFAULT stores null.
            if (selectedSignature != null) {
                selectedSignature.setDefaultResponse(responseType == ResponseType.NAMED ? responseNameLabel.getText() : null);
            }
            if (matchingSignatureName.isEmpty()) {
                // The name picker starts empty, and the Save-as-new button is shown.
                PickUniqueNameDialog uniqueNamePicker = buildSignatureNamePicker("");
                uniqueNamePicker.setUseSaveAsNewButton(true);
                uniqueNamePicker.setVisible(true);
                if (uniqueNamePicker.isApproved()) {
                    // The stored entries still carrying oldSignatureName receive dataModel's
                    // current name before it is replaced by the picked one below.
                    updateMatchigSignatureNames();
                    updateMatches();
                    String newSignatureName = uniqueNamePicker.getSelectedName();
                    // The new entry is appended first, and the model then gets its name and
                    // response so that the mapping writes both into it.
                    ConditionalMatchSignatureModelConfig newSignature = restMockActionModel.addNewSignature();
                    dataModel.setSignatureName(newSignatureName);
                    dataModel.setResponseName(responseType == ResponseType.NAMED ? responseNameLabel.getText() : null);
                    conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(dataModel,
                            newSignature);
                    signatureNameLabel.setText(newSignatureName);
                    // In conditional match mode the dialog stays open, and the model now names the
                    // new signature, so a later Save stores it on the match unless a refresh
                    // result is pending.
                    if (editorMode == EditorMode.SIGNATURE) {
                        dialogApproved();
                    }
                }
            } else {
                // The mode check comes first because isTheSameSignature reads selectedSignature,
                // which is set only in signature mode.
                if (editorMode == EditorMode.SIGNATURE && isTheSameSignature(matchingSignatureName.get())) {
                    updateMatchigSignatureNames();
                    updateMatches();
                    dialogApproved();
                } else {
                    UISupport.showErrorMessage(SIGNATURE_ALREADY_EXISTS_ERROR_MESSAGE + matchingSignatureName.get());
                }
            }
        });
        return saveAsSignatureButton;
    }

    /**
     * Points every conditional match that referenced oldSignatureName at the model's current
     * signature name.
     */
    private void updateMatches() {
        restMockActionModel.getConditionalMatchList().stream()
                .filter(this::isSignatureAssignedToConditionalMatch)
                .forEach(match -> match.setSignatureName(dataModel.getSignatureName()));
    }

    /**
     * True only for a non-null name equal to oldSignatureName.
     */
    private boolean isSignatureAssignedToConditionalMatch(ConditionalMatchModelConfig model) {
        if (Objects.nonNull(model.getSignatureName()) && model.getSignatureName().equals(oldSignatureName)) {
            return true;
        }
        return false;
    }

    /**
     * Renames every stored signature named oldSignatureName, so duplicate entries under that name
     * all change.
     */
    private void updateMatchigSignatureNames() {
        restMockActionModel.getSignatureList().stream()
                .filter(signature -> Objects.nonNull(signature.getName()) && signature.getName().equals(oldSignatureName))
                .forEach(signature -> signature.setName(dataModel.getSignatureName()));
    }

    /**
     * Lets the user pick a stored signature. A cancelled selector returns null and nothing
     * changes.
     */
    private JButton buildLoadFromSignatureButton() {
        JButton loadFromSignatureButton = ButtonFactory.createDesktopRoundedButton();
        loadFromSignatureButton.setText("Load from signature");
        loadFromSignatureButton.addActionListener(e -> {
            ConditionalMatchingSignatureSelector editor = new ConditionalMatchingSignatureSelector(restMockActionModel.getSignatureList());
            editor.setVisible(true);
            ConditionalMatchSignatureModelConfig loadedSignature = editor.getSelectedSignature();
            if (loadedSignature != null) {
                // Overwrites the model in place with the signature's parameters, then refreshes
                // both panels so their trees show the loaded content.
                conditionalMatchingSignatureModelMapper.mapFromConditionalMatchSignatureModelConfig(loadedSignature, dataModel, MappingMode.SIGNATURE_TO_MATCH_MODEL);
                signatureNameLabel.setText(loadedSignature.getName());
                bodyMatchingPanel.refresh();
                headersMatchingPanel.refresh();
            }
        });
        return loadFromSignatureButton;
    }

    /**
     * Lets the user pick a request from the project's APIs; the existing match names are passed to
     * the dialog.
     */
    private JButton buildLoadFromAPIsButton() {
        JButton loadFromAPIsButton = ButtonFactory.createDesktopRoundedButton();
        loadFromAPIsButton.setText("Load from APIs");
        loadFromAPIsButton.addActionListener(e -> {
            AddRequestFromApiDialog dialog = new AddRequestFromApiDialog(restMockAction.getProject(), buildConditionalMatchNames(), true);
            dialog.setVisible(true);
            RestRequest selectedRequest = dialog.getSelectedRequest();
            if (selectedRequest != null) {
                // The match name is read before the mapping and written back after it, so loading
                // a request keeps the current name.
                String conditionalMatchName = dataModel.getConditionalMatchName();
                ConditionalMatchModelConfig config = conditionalMatchJsonModelMapper.mapFromRestRequestToConfig(selectedRequest);
                conditionalMatchingModelMapper.mapToConditionalMatchingEditorDialogModelFromConfig(dataModel, config);
                dataModel.setConditionalMatchName(conditionalMatchName);
                // The match is linked to the first stored signature its new conditions fit, or to
                // none.
                dataModel.setSignatureName(findMatchingSignature(config).orElse(null));
                signatureNameLabel.setText(dataModel.getSignatureName());
                bodyMatchingPanel.refresh();
                headersMatchingPanel.refresh();
            }
        });
        return loadFromAPIsButton;
    }

    /**
     * Scans in list order and returns the first signature name the verifier accepts for the match,
     * or empty when no signature matches.
     */
    private Optional<String> findMatchingSignature(ConditionalMatchModelConfig conditionalMatch) {
        return restMockActionModel.getSignatureList()
                .stream()
                .filter(signature -> signatureVerifier.matches(conditionalMatch, signature))
                .map(ConditionalMatchSignatureModelConfig::getName)
                .findFirst();
    }

    /**
     * With no other stored signature holding the same parameters, the model is written into
     * selectedSignature and true is returned. If a match exists under the edited signature's own
     * name, true is returned without writing. Any other match shows the error and returns false.
     */
    private boolean isSignatureSuccessfullyEdited() {
        ConditionalMatchSignatureModelConfig tempSignature = ConditionalMatchSignatureModelConfig.Factory.newInstance();
        conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(dataModel, tempSignature);
        Optional<String> matchingSignatureName = findMatchingSignature(tempSignature);
        if (matchingSignatureName.isEmpty()) {
            conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(dataModel, selectedSignature);
            return true;
        }
        if (!isTheSameSignature(matchingSignatureName.get())) {
            UISupport.showErrorMessage(SIGNATURE_ALREADY_EXISTS_ERROR_MESSAGE + matchingSignatureName.get());
            return false;
        }
        return true;
    }

    /**
     * Compares by name only; a signature with a null name is never the same.
     */
    private boolean isTheSameSignature(String signatureName) {
        if (selectedSignature.getName() != null && selectedSignature.getName().equals(signatureName)) {
            return true;
        }
        return false;
    }

    /**
     * Skips the entry equal to the checked one and entries with null names. For example, if an
     * unnamed signature and one named "A" both match, "A" is returned.
     */
    private Optional<String> findMatchingSignature(ConditionalMatchSignatureModelConfig checkedSignature) {
        return restMockActionModel.getSignatureList().stream()
                .filter(signature -> !signature.equals(checkedSignature))
                .filter(signature -> signatureVerifier.matches(checkedSignature, signature))
                .map(ConditionalMatchSignatureModelConfig::getName)
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Applies a pending refresh result first, where "" becomes null and the pending value is
     * cleared. In signature mode it copies the model's name to the stored signature, then closes
     * the dialog only if the mode's save succeeds.
     */
    private Button buildSaveButton() {
        Button saveButton = ButtonFactory.createDefaultActionButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (updatedSignatureName != null) {
                    dataModel.setSignatureName(updatedSignatureName.equals("") ? null : updatedSignatureName);
                    updatedSignatureName = null;
                }
                if (selectedSignature != null) {
                    // The name is written before successfullySaved runs and stays whatever that
                    // returns.
                    selectedSignature.setName(dataModel.getSignatureName());
                }
                if (successfullySaved()) {
                    dialogApproved();
                }
            }
        });
        saveButton.setText("Save");
        return saveButton;
    }

    /**
     * Chooses the save logic by mode.
     */
    private boolean successfullySaved() {
        if (EditorMode.SIGNATURE.equals(editorMode)) {
            return signatureSuccessfullySaved();
        }
        return conditionalMatchSuccessfullySaved();
    }

    /**
     * Stores the label text as the response name when it is non-empty, writes the whole model into
     * the edited match, then adds the checkbox state. It always returns true.
     */
    private boolean conditionalMatchSuccessfullySaved() {
        String responseName = this.responseNameLabel.getText();
        if (responseName != null && !responseName.isEmpty()) {
            dataModel.setResponseName(responseName);
        }

        conditionalMatchingModelMapper.mapToConditionalMatchModelConfig(dataModel, selectedConditionalMatch);
        selectedConditionalMatch.setVerifyHeader(verifyHeaderCheckBox.isSelected());
        return true;
    }

    private boolean signatureSuccessfullySaved() {
        // Only a NAMED choice stores a response name; with DEFAULT the virtual action flag was
        // already set by the response selector.
        String responseName = responseType == ResponseType.NAMED ? this.responseNameLabel.getText() : null;
        if (!StringUtils.isNullOrEmpty(responseName)) {
            dataModel.setResponseName(responseName);
            selectedSignature.setDefaultResponse(responseName);
        }
        // The full check and write run for a signature with no body items or one that no match
        // references; otherwise true is returned with no further write.
        if (signatureHasNoParameters(selectedSignature) || !isAssignedToConditionalMatch(selectedSignature.getName())) {
            return isSignatureSuccessfullyEdited();
        }
        return true;
    }

    /**
     * Counts body items only, on both the argument and selectedSignature; header items do not
     * count.
     */
    private boolean signatureHasNoParameters(ConditionalMatchSignatureModelConfig signatureModelConfig){
        if (signatureModelConfig.sizeOfBodyItemArray() == 0 && selectedSignature.sizeOfBodyItemArray() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the picker used when saving a new signature; selectedName is the name it starts with.
     */
    private PickUniqueNameDialog buildSignatureNamePicker(String selectedName) {
        // A rename still pending in dataModel is not in the signature list yet, so its name is
        // added as taken.
        List<String> signatureNames = buildSignatureNames();
        if (dataModel.getSignatureName() != null) {
            signatureNames.add(dataModel.getSignatureName());
        }
        PickUniqueNameDialog uniqueNamePicker = new PickUniqueNameDialog(SAVE_SIGNATURE_DIALOG_TITLE,
                signatureNames, selectedName);
        uniqueNamePicker.setMessage(SAVE_SIGNATURE_DIALOG_MESSAGE);
        uniqueNamePicker.setErrorMessage(SAVE_SIGNATURE_DIALOG_ERROR_MESSAGE);
        return uniqueNamePicker;
    }

    /**
     * Collected in list order, including any null match names, as the taken names for the match
     * name pickers and the API request dialog.
     */
    private List<String> buildConditionalMatchNames() {
        return restMockActionModel.getConditionalMatchList().stream()
                .map(ConditionalMatchModelConfig::getName)
                .toList();
    }

    /**
     * Copied into an ArrayList because the stream's toList result cannot be appended to, and the
     * reserved option names must be added.
     */
    private List<String> buildSignatureNames() {
        List<String> usedSignatureNames = new ArrayList<>(restMockActionModel.getSignatureList().stream()
                .map(this::getName)
                .toList());
        usedSignatureNames.add(SignatureOption.ALL.getName());
        usedSignatureNames.add(SignatureOption.NO_SIGNATURE.getName());
        return usedSignatureNames;
    }

    private String getName(ConditionalMatchSignatureModelConfig signature) {
        return Objects.nonNull(signature.getName()) ? signature.getName() : NO_SIGNATURE;
    }

    private Button buildCancelButton() {
        Button cancelButton = ButtonFactory.createWhiteButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        });
        cancelButton.setText("Cancel");
        return cancelButton;
    }

    /**
     * Changes only the model and the label; the stored signature and its matches are renamed by a
     * later save. The local variable only seeds the picker, while the oldSignatureName field keeps
     * the stored name that saves search for.
     */
    private void editSignatureName() {
        String oldSignatureName = dataModel.getSignatureName();
        PickUniqueNameDialog uniqueNamePicker = new PickUniqueNameDialog(EDIT_SIGNATURE_NAME_DIALOG_TITLE, buildSignatureNames(),
                oldSignatureName);
        uniqueNamePicker.setMessage(EDIT_SIGNATURE_NAME_DIALOG_MESSAGE);
        uniqueNamePicker.setErrorMessage(EDIT_SIGNATURE_NAME_DIALOG_ERROR_MESSAGE);
        uniqueNamePicker.setVisible(true);
        if (uniqueNamePicker.isApproved()) {
            String newSignatureName = uniqueNamePicker.getSelectedName();
            dataModel.setSignatureName(newSignatureName);
            signatureNameLabel.setText(newSignatureName);
        }
    }

    /**
     * True when any conditional match references the given name; matches without a signature name
     * are skipped, and a null argument matches nothing.
     */
    private boolean isAssignedToConditionalMatch(String selectedSignatureName) {
        return restMockActionModel.getConditionalMatchList().stream()
                .filter(match -> Objects.nonNull(match.getSignatureName()))
                .anyMatch(match -> match.getSignatureName().equals(selectedSignatureName));
    }

    /**
     * Changes only the model and the label; the plain Save writes the name into the match config
     * through the mapper.
     */
    private void editConditionalMatchName() {
        PickUniqueNameDialog uniqueNamePicker = new PickUniqueNameDialog(EDIT_CONDITIONAL_MATCH_NAME_DIALOG_TITLE,
                buildConditionalMatchNames(), dataModel.getConditionalMatchName());
        uniqueNamePicker.setMessage(EDIT_CONDITIONAL_MATCH_NAME_DIALOG_MESSAGE);
        uniqueNamePicker.setErrorMessage(EDIT_CONDITIONAL_MATCH_NAME_DIALOG_ERROR_MESSAGE);
        uniqueNamePicker.setVisible(true);
        if (uniqueNamePicker.isApproved()) {
            String newConditionalMatchName = uniqueNamePicker.getSelectedName();
            dataModel.setConditionalMatchName(newConditionalMatchName);
            conditionalMatchNameLabel.setText(newConditionalMatchName);
        }
    }

    /**
     * Save needs both trees free of duplicates and valid operators, while save-as needs only the
     * duplicate check. The warning shows for duplicates but not for invalid operators.
     */
    private void updateDialogValidationState() {
        boolean bodyContainsDuplicates = dataModel.getBodyMatchingTree().containsDuplicates();
        boolean headersContainDuplicates = dataModel.getHeadersMatchingTree().containsDuplicates();
        boolean areOperatorsValid = areOperatorsValid();
        saveButton.setEnabled(!bodyContainsDuplicates && !headersContainDuplicates && areOperatorsValid);
        warningLabel.setVisible(bodyContainsDuplicates || headersContainDuplicates);
        if (saveAsButton != null) {
            saveAsButton.setEnabled(!bodyContainsDuplicates && !headersContainDuplicates);
        }
    }

    /**
     * In conditional match mode, a model whose mapping throws counts as invalid. In both modes the
     * verifier checks dataModel.
     */
    private boolean areOperatorsValid() {
        if (editorMode == EditorMode.SIGNATURE) {
            ConditionalMatchSignatureModelConfig temporarySignature = ConditionalMatchSignatureModelConfig.Factory.newInstance();
            conditionalMatchingSignatureModelMapper.mapToConditionalMatchSignatureModelConfig(dataModel, temporarySignature);
            return operatorVerifier.verify(dataModel);
        } else {
            ConditionalMatchModelConfig temporaryConditionalMatch = ConditionalMatchModelConfig.Factory.newInstance();
            try {
                conditionalMatchingModelMapper.mapToConditionalMatchModelConfig(dataModel, temporaryConditionalMatch);
            } catch (Exception e) {
                return false;
            }
            return operatorVerifier.verify(dataModel);
        }
    }

    /**
     * The accent color marks the virtual action default in signature mode; any other response uses
     * black on a light theme and white otherwise.
     */
    private Color getResponseFontColor(){
        if (editorMode ==  EditorMode.SIGNATURE && this.selectedSignature.getVirtualActionResponse()){
            return GlobalColors.AZOV_SEA;
        }
        return ThemeUtils.isLightTheme() ? Color.BLACK : Color.WHITE;
    }

    /**
     * Reacts the same way to every kind of tree event, so adds, removals, edits and structure
     * changes all re-validate the dialog.
     */
    private class ConditionalMatchingTreeModelListener implements TreeModelListener {

        private final ConditionalMatchingTreeModel model;

        public ConditionalMatchingTreeModelListener(ConditionalMatchingTreeModel model) {
            this.model = model;
        }

        @Override
        public void treeNodesChanged(TreeModelEvent e) {
            updateDialogState();
        }

        @Override
        public void treeNodesInserted(TreeModelEvent e) {
            updateDialogState();
        }

        @Override
        public void treeNodesRemoved(TreeModelEvent e) {
            updateDialogState();
        }

        @Override
        public void treeStructureChanged(TreeModelEvent e) {
            updateDialogState();
        }

        private void updateDialogState() {
            // Duplicates are evaluated first, so the validation that follows reads the tree's
            // current duplicate state.
            model.evaluateForDuplicates();
            updateDialogValidationState();
        }
    }

    /**
     * Besides selecting the mode, the value is written into the duplicate-name warning through
     * toString.
     */
    public enum EditorMode {
        CONDITIONAL_MATCH, SIGNATURE;

        @Override
        public String toString() {
            // Splits the constant name at underscores, capitalizes each part with
            // StringUtils.capitalize and joins them with spaces, so CONDITIONAL_MATCH becomes two
            // words.
            return Arrays.stream(name().split("_"))
                    .map(StringUtils::capitalize)
                    .collect(Collectors.joining(" "));
        }
    }
}
