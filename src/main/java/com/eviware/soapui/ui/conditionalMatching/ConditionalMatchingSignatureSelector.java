/*
 * Dialog that lets the user pick a signature by name, with a search field that narrows the list
 * and Load/Cancel buttons. One constructor lists the names of the given signatures sorted
 * case-insensitively. The other constructor also puts the ALL and NO_SIGNATURE option names at the
 * top. Load is enabled only while a name is selected, and pressing it records that name.
 * getSelectedSignature then looks the name up in the signatures field, which only the one-argument
 * constructor assigns.
 */
package com.eviware.soapui.ui.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.SignatureOption;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor.SignatureNameListCellRenderer;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Class represents the load from signature dialog
 */

public class ConditionalMatchingSignatureSelector extends ReadyApiBaseDialog {
    private static final int DEFAULT_DIALOG_WIDTH = 500;
    private static final int DEFAULT_DIALOG_HEIGHT = 300;
    private static final String DIALOG_TITLE = "Load from Signature";

    /**
     * getSize and getElementAt are overridden so the JList reads filteredSignatures; the storage
     * inherited from DefaultListModel is never filled.
     */
    private class SignatureListModel extends DefaultListModel<String> {
        /**
         * Either the very list given to setSignatures (no filter) or a new list holding only the
         * matches.
         */
        private List<String> filteredSignatures;
        /**
         * Blank text, including whitespace only, turns filtering off in setSignatures.
         */
        private String filterText = "";

        public SignatureListModel(List<String> signatures) {
            filteredSignatures = signatures;
        }

        @Override
        public int getSize() {
            return filteredSignatures.size();
        }

        @Override
        public String getElementAt(int index) {
            return filteredSignatures.get(index);
        }

        /**
         * Only stores the text; it takes effect at the next setSignatures.
         */
        public void setFilterText(String filterText) {
            this.filterText = filterText;
        }

        public void setSignatures(List<String> signatures) {
            // Example: the filter "ord" keeps "Orders" and "CreateOrder" but drops "Users"; the
            // option names are filtered like any other name.
            if (filterText.isBlank()) {
                filteredSignatures = signatures;
            } else {
                filteredSignatures = signatures.stream().
                        filter(signature -> StringUtils.containsIgnoreCase(signature, filterText)).toList();
            }
        }

        /**
         * The list reference is swapped without add or remove events, so the whole range is
         * announced as changed to make the JList reread size and elements.
         */
        public void refresh() {
            fireContentsChanged(this, 0, getSize());
        }
    }

    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);
    private static final int VGAP = 8;
    private static final FlowLayout DEFAULT_RIGHT_HORIZONTAL_LAYOUT = new FlowLayout(FlowLayout.RIGHT, VGAP, VGAP);
    private static final Dimension SEARCH_SIZE = new Dimension(250, 24);
    private SearchField searchField;
    private JButton loadButton;
    private JList<String> signatureNameJList;
    private SignatureListModel signatureNamesListModel;
    /**
     * Full sorted list of names; each filter pass starts from it and it is never narrowed itself.
     */
    private final List<String> signatureNamesList;
    private final Boolean isFilteredAction;
    /**
     * Set only by Load; it stays null if the dialog is cancelled.
     */
    private String selectedSignatureName;
    /**
     * Assigned only by the one-argument constructor; getSelectedSignature searches it.
     */
    private List<ConditionalMatchSignatureModelConfig> signatures;

    public ConditionalMatchingSignatureSelector(List<ConditionalMatchSignatureModelConfig> signatures) {
        super(DIALOG_TITLE, DEFAULT_DIALOG_SIZE);
        isFilteredAction = false;
        this.signatures = signatures;

        // Stream.toList gives an unmodifiable list, and this constructor adds no entries to it.
        signatureNamesList = signatures.stream().map(ConditionalMatchSignatureModelConfig::getName)
                .sorted(Comparator.comparing(String::toLowerCase)).toList();
        signatureNamesListModel = new SignatureListModel(signatureNamesList);
        signatureNameJList = new JList<>(signatureNamesListModel);
        signatureNameJList.setCellRenderer(new SignatureNameListCellRenderer());
        signatureNameJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        signatureNameJList.addListSelectionListener(e -> refreshButtons());
    }

    public ConditionalMatchingSignatureSelector(List<ConditionalMatchSignatureModelConfig> signatures, Boolean isFilteredAction) {
        super(DIALOG_TITLE, DEFAULT_DIALOG_SIZE);
        this.isFilteredAction = isFilteredAction;

        // Collected with Collectors.toList, into which the two option names are then inserted.
        signatureNamesList = signatures.stream().map(ConditionalMatchSignatureModelConfig::getName)
                .sorted(Comparator.comparing(String::toLowerCase)).collect(Collectors.toList());
        // Inserting after sorting keeps ALL at index 0 and NO_SIGNATURE at index 1, above the
        // sorted names.
        signatureNamesList.add(0, SignatureOption.ALL.getName());
        signatureNamesList.add(1, SignatureOption.NO_SIGNATURE.getName());
        signatureNamesListModel = new SignatureListModel(signatureNamesList);
        signatureNameJList = new JList<>(signatureNamesListModel);
        signatureNameJList.setCellRenderer(new SignatureNameListCellRenderer());
        signatureNameJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        signatureNameJList.addListSelectionListener(e -> refreshButtons());
    }

    @Override
    public JComponent buildContent() {
        JPanel contentPanel = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));

        contentPanel.add(buildItemsToolbar());
        contentPanel.add(buildMainPanel());

        buildBottomPanel();

        return contentPanel;
    }

    private JComponent buildMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(new CommonJScrollPane(signatureNameJList), BorderLayout.CENTER);

        mainPanel.setBorder(new EmptyBorder(5, 10, 0, 10));

        return mainPanel;
    }

    private JXToolBar buildItemsToolbar() {
        JXToolBar toolbar = UISupport.createSmallToolbar();

        toolbar.add(new JLabel("Select Signature:"));

        //Search
        searchField = new SearchField(new SearchStateListener() {
            @Override
            public void setFilterText(final String text) {
                // Clear the selection, filter, then rebuild, then update buttons, then select. Selecting
                // row 0 fires the selection listener, which enables Load whenever something matches.
                signatureNameJList.clearSelection();
                signatureNamesListModel.setFilterText(text);
                refreshSignatureList();
                refreshButtons();
                if (!signatureNamesListModel.filteredSignatures.isEmpty()) {
                    signatureNameJList.setSelectedIndex(0);
                }
            }

            @Override
            public void clearFilterText() {
                // Restores the full list but does not clear or change the selection;
                // refreshButtons then reflects whatever is selected.
                signatureNamesListModel.setFilterText("");
                refreshSignatureList();
                refreshButtons();
            }
        });
        toolbar.add(Box.createHorizontalGlue());
        searchField.setMinimumSize(SEARCH_SIZE);
        searchField.setPreferredSize(SEARCH_SIZE);
        searchField.setMaximumSize(SEARCH_SIZE);
        toolbar.add(searchField);

        toolbar.setBorder(new EmptyBorder(10, 10, 0, 10));

        return toolbar;
    }

    private void buildBottomPanel() {
        setBottomPanelVisible(true);
        bottomPanel.setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));

        buttonsPanel = new JPanel(DEFAULT_RIGHT_HORIZONTAL_LAYOUT);
        buttonsPanel.setBackground(getDefaultBackgroundColor());

        buildLoadButton();
        buttonsPanel.add(loadButton);
        buttonsPanel.add(buildCancelButton());

        // "east" puts the buttons on the right of the bottom panel.
        bottomPanel.add(buttonsPanel, "east");
    }

    private Button buildCancelButton() {
        final Button cancelButton = ButtonFactory.createWhiteButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        });
        cancelButton.setText("Cancel");
        return cancelButton;
    }

    private void buildLoadButton() {
        loadButton = ButtonFactory.createDefaultActionButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the name is stored, which may be one of the option names;
                // getSelectedSignature resolves it to a config later.
                selectedSignatureName = signatureNameJList.getSelectedValue();

                dialogApproved();
            }
        });
        loadButton.setText("Load");
        // Stays disabled until refreshButtons sees a selection.
        loadButton.setEnabled(false);
    }

    public ConditionalMatchSignatureModelConfig getSelectedSignature() {
        // Returns the first signature whose name equals the stored name. It returns null when
        // nothing matches, for example after cancelling or when an option name such as ALL was
        // chosen.
        return signatures.stream().filter(signature -> signature.getName().equals(selectedSignatureName)).findFirst().orElse(null);
    }

    public String getSelectedSignatureName() {
        return selectedSignatureName;
    }

    private void refreshButtons() {
        String selectedRule = signatureNameJList.getSelectedValue();
        // A null value means nothing is selected, so Load is disabled.
        loadButton.setEnabled(selectedRule != null);
    }

    /**
     * Reapplies the current filter to the full name list, notifies the list and redraws it.
     */
    public void refreshSignatureList() {
        if (null != signatureNamesListModel) {
            signatureNamesListModel.setSignatures(signatureNamesList);
            signatureNamesListModel.refresh();
        }
        if (null != signatureNameJList) {
            signatureNameJList.invalidate();
            signatureNameJList.repaint();
        }
    }
}
