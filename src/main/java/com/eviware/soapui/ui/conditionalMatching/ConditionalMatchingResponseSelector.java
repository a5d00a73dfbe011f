/*
 * Dialog that lets the user pick one mock response from a list sorted by name, optionally followed
 * by a null entry that stands for the default response. The constructor sorts the responses and
 * creates the list and its model. buildContent assembles the search toolbar, the list and the
 * Ok/Cancel buttons. Search text narrows the shown list, while responseList always keeps the full
 * sorted list. Ok is enabled only while a row is selected. Pressing it records the chosen response
 * and whether it was a named or the default entry, which callers then read through
 * getSelectedResponse and getResponseType.
 */
package com.eviware.soapui.ui.conditionalMatching;

import com.eviware.soapui.config.RESTMockResponseConfig;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor.ResponseListCellRenderer;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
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
 * Class represents the select response dialog
 */
public class ConditionalMatchingResponseSelector extends ReadyApiBaseDialog {
    private static final int DEFAULT_DIALOG_WIDTH = 500;
    private static final int DEFAULT_DIALOG_HEIGHT = 300;
    private static final String DIALOG_TITLE = "Select Response";

    /**
     * NAMED when a real response was chosen, DEFAULT when the null entry was chosen.
     */
    public enum ResponseType { NAMED, DEFAULT }

    /**
     * getSize and getElementAt are overridden so the JList reads filteredResponses; the storage
     * inherited from DefaultListModel is never filled.
     */
    private class ResponseListModel extends DefaultListModel<RESTMockResponseConfig> {
        /**
         * Either the very list given to setResponses (no filter) or a new list holding only the
         * matches.
         */
        private List<RESTMockResponseConfig> filteredResponses;
        /**
         * Blank text, including whitespace only, turns filtering off in setResponses.
         */
        private String filterText = "";

        public ResponseListModel(List<RESTMockResponseConfig> responses) {
            filteredResponses = responses;
        }

        @Override
        public int getSize() {
            return filteredResponses.size();
        }

        @Override
        public RESTMockResponseConfig getElementAt(int index) {
            return filteredResponses.get(index);
        }

        /**
         * Only stores the text; it takes effect at the next setResponses.
         */
        public void setFilterText(String filterText) {
            this.filterText = filterText;
        }

        public void setResponses(List<RESTMockResponseConfig> responses) {
            // Example: the filter "user" keeps "GetUser" and "Users" but drops "Orders".
            if (filterText.isBlank()) {
                filteredResponses = responses;
            } else {
                // a null entry stands for the default response
                filteredResponses = responses.stream().
                        filter(response -> StringUtils.containsIgnoreCase(Optional.ofNullable(response)
                                        .map(RESTMockResponseConfig::getName)
                                                .orElse("Virtual Action Default"),
                                filterText)).toList();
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
    private JButton okButton;
    private JList<RESTMockResponseConfig> responseJList;
    private ResponseListModel responseListModel;
    /**
     * Full sorted list; each filter pass starts from it and it is never narrowed itself.
     */
    private final List<RESTMockResponseConfig> responseList;
    /**
     * Set only by Ok; it stays null if the dialog is cancelled.
     */
    private RESTMockResponseConfig selectedResponse;
    /**
     * Set together with selectedResponse when Ok is pressed; null if cancelled.
     */
    private ResponseType responseType;

    public ConditionalMatchingResponseSelector(List<RESTMockResponseConfig> responses, boolean supportsDefaultMode) {
        super(DIALOG_TITLE, DEFAULT_DIALOG_SIZE);

        // Sorting on the lowercased name makes the order case-insensitive; it is collected into an
        // ArrayList so the default entry can be appended.
        responseList = responses.stream()
                .sorted(Comparator.comparing(s -> s.getName().toLowerCase()))
                .collect(Collectors.toCollection(ArrayList::new));

        if(supportsDefaultMode) {
            // The entry is appended after sorting, so the default response always shows last.
            responseList.add(null);
        }

        responseListModel = new ResponseListModel(responseList);
        responseJList = new JList<>(responseListModel);
        responseJList.setCellRenderer(new ResponseListCellRenderer());
        responseJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change re-evaluates whether Ok is enabled.
        responseJList.addListSelectionListener(e -> refreshButtons());
    }

    @Override
    public JComponent buildContent() {
        // A single column with wrap puts the toolbar on the first row and the list on a second row
        // that grows to fill.
        JPanel contentPanel = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));

        contentPanel.add(buildItemsToolbar());
        contentPanel.add(buildMainPanel());

        // Fills the bottomPanel inherited from the base dialog instead of returning a component.
        buildBottomPanel();

        return contentPanel;
    }

    private JComponent buildMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(new CommonJScrollPane(responseJList), BorderLayout.CENTER);

        mainPanel.setBorder(new EmptyBorder(5, 10, 0, 10));

        return mainPanel;
    }

    private JXToolBar buildItemsToolbar() {
        JXToolBar toolbar = UISupport.createSmallToolbar();

        toolbar.add(new JLabel("Select Response:"));

        //Search
        searchField = new SearchField(new SearchStateListener() {
            @Override
            public void setFilterText(final String text) {
                // The filter text is stored before the list is rebuilt. The selection is cleared
                // and Ok disabled, then the first match is selected, which fires the selection
                // listener and enables Ok again. A filter with no match leaves Ok disabled.
                responseListModel.setFilterText(text);
                refreshSignatureList();
                responseJList.clearSelection();
                refreshButtons();
                if (!responseListModel.filteredResponses.isEmpty()) {
                    responseJList.setSelectedIndex(0);
                }
            }

            @Override
            public void clearFilterText() {
                // Restores the full list but does not clear or change the selection;
                // refreshButtons then reflects whatever is selected.
                responseListModel.setFilterText("");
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

        buildOkButton();
        buttonsPanel.add(okButton);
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

    private void buildOkButton() {
        okButton = ButtonFactory.createDefaultActionButton().withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null value here means the default entry was chosen, since Ok can only be
                // pressed while a row is selected.
                selectedResponse = responseJList.getSelectedValue();
                responseType = selectedResponse == null ? ResponseType.DEFAULT : ResponseType.NAMED;
                dialogApproved();
            }
        });
        okButton.setText("Ok");
        // Stays disabled until refreshButtons sees a selection.
        okButton.setEnabled(false);
    }

    public RESTMockResponseConfig getSelectedResponse() {
        return selectedResponse;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    private void refreshButtons() {
        int selectedIndex = responseJList.getSelectedIndex();
        // Index -1 means no selection; the null default entry still has a real index, so selecting
        // it enables Ok.
        okButton.setEnabled(selectedIndex >= 0);
    }

    /**
     * Reapplies the current filter to the full list, notifies the list and redraws it.
     */
    public void refreshSignatureList() {
        if (null != responseListModel) {
            responseListModel.setResponses(responseList);
            responseListModel.refresh();
        }
        if (null != responseJList) {
            responseJList.invalidate();
            responseJList.repaint();
        }
    }
}
