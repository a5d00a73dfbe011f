/*
 * Shows the details of one selected conditional-match item: its name and the names of the matches,
 * responses and signatures related to it. The constructor builds four stacked sections, each a
 * titled, read-only text area in a scroll pane. When a load starts, onProceedingsHaveBegun shows
 * "LOADING..." and hides the three list sections. onItemSelected then fills in and shows the two
 * lists that belong to the item's type, and keeps the list of the item's own kind hidden.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.itemoverview;

import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchViewSettings;
import com.eviware.soapui.support.CommonJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import static com.welvitro.ready.ui.style.servicev.VirtSetupViewStyles.CONFIGURATION_PANEL_BACKGROUND_COLOR;

public class ConditionalMatchItemOverviewView extends JPanel implements ConditionalMatchSelectItemListener {
    /**
     * Kept in a field so that onItemSelected can invalidate and repaint the whole stack after it
     * changes which sections are visible.
     */
    private JPanel mainPanel;
    private JTextArea selectedItem;
    private JTextArea conditionalMatchesList;
    private JTextArea responsesList;
    private JTextArea signatureList;
    private JPanel selectedItemPanel;

    /**
     * These are the three sections whose visibility depends on the item type; the text areas above
     * are kept in separate fields so their text can be set.
     */
    private JPanel conditionalMatchesPanel;
    private JPanel responsesPanel;
    private JPanel signaturesPanel;


    public ConditionalMatchItemOverviewView() {
        this.setBackground(CONFIGURATION_PANEL_BACKGROUND_COLOR);
        this.setPreferredSize(ConditionalMatchViewSettings.ITEM_OVERVIEW_SIZE);
        mainPanel = buildMainPanel();
        this.add(mainPanel, BorderLayout.WEST);
    }

    private JPanel buildMainPanel() {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The height comes from this panel's preferred size, so the constructor must set
        // ITEM_OVERVIEW_SIZE before it calls this method; the width is fixed at 300.
        mainPanel.setPreferredSize(new Dimension(300, super.getPreferredSize().height));
        // Sections stack top to bottom in the order they are added: selected item, matches,
        // responses, signatures.
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(boxLayout);
        mainPanel.setBackground(CONFIGURATION_PANEL_BACKGROUND_COLOR);

        selectedItem = new JTextArea("not selected");
        selectedItemPanel = buildPanel("Selected Item:", selectedItem, 80);
        // buildPanel returns every section hidden, so only this one is switched on here; it shows
        // "not selected" from the start while the three lists wait for a selection.
        selectedItemPanel.setVisible(true);
        mainPanel.add(selectedItemPanel, BorderLayout.WEST);

        conditionalMatchesList = new JTextArea("");
        conditionalMatchesPanel = buildPanel("Related Matches:", conditionalMatchesList, 230);
        mainPanel.add(conditionalMatchesPanel, BorderLayout.WEST);

        responsesList = new JTextArea("");
        responsesPanel = buildPanel("Related Responses:", responsesList, 230);
        mainPanel.add(responsesPanel, BorderLayout.WEST);

        signatureList = new JTextArea("");
        signaturesPanel = buildPanel("Related Signatures:", signatureList, 230);
        mainPanel.add(signaturesPanel, BorderLayout.WEST);
        return mainPanel;
    }

    @Override
    public void onItemSelected(ItemOverview itemOverview) {
        ItemOverviewType type = itemOverview.type();
        selectedItem.setText(itemOverview.selectedItemName());
        // Each case hides the section of the item's own kind and fills the other two, with the
        // names joined one per line; for example, a SIGNATURE shows related matches and responses.
        // An empty name list gives an empty area, and the text of a hidden section keeps its old
        // value.
        switch (type) {
            case CONDITIONAL_MATCH:
                conditionalMatchesPanel.setVisible(false);
                responsesPanel.setVisible(true);
                signaturesPanel.setVisible(true);
                responsesList.setText(String.join(System.lineSeparator(), itemOverview.responseNames()));
                signatureList.setText(String.join(System.lineSeparator(), itemOverview.signatureNames()));
                break;
            case SIGNATURE:
                conditionalMatchesPanel.setVisible(true);
                responsesPanel.setVisible(true);
                signaturesPanel.setVisible(false);
                responsesList.setText(String.join(System.lineSeparator(), itemOverview.responseNames()));
                conditionalMatchesList.setText(String.join(System.lineSeparator(), itemOverview.conditionalMatchNames()));
                break;
            case RESPONSE:
                conditionalMatchesPanel.setVisible(true);
                responsesPanel.setVisible(false);
                signaturesPanel.setVisible(true);
                signatureList.setText(String.join(System.lineSeparator(), itemOverview.signatureNames()));
                conditionalMatchesList.setText(String.join(System.lineSeparator(), itemOverview.conditionalMatchNames()));
                break;
            default:
                // An unexpected type throws an unchecked exception to the caller, after the
                // selected-item text has already been replaced.
                throw new IllegalArgumentException("Unknown type: " + type);
        }
        // Marks the stack for a new layout and schedules a repaint, so the sections that were just
        // shown or hidden appear correctly.
        mainPanel.invalidate();
        mainPanel.repaint();
    }

    @Override
    public void onProceedingsHaveBegun(ItemOverviewType itemOverviewType) {
        // Stays in this loading state until the next onItemSelected call makes two of the lists
        // visible again.
        selectedItem.setText("LOADING...");
        conditionalMatchesPanel.setVisible(false);
        responsesPanel.setVisible(false);
        signaturesPanel.setVisible(false);
    }

    /**
     * Builds a title row above a bordered scroll pane around the given area; every section is 330
     * wide, and the height argument sets its preferred height (80 for the selected item, 230 for
     * the lists).
     */
    private JPanel buildPanel(String title, JTextArea contentPanel, int height){
        JLabel titleLabel = new JLabel(title);
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(titleLabel, BorderLayout.WEST);
        titlePanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        // BoxLayout respects maximum sizes, so capping the title row at 20 pixels leaves the rest
        // of the section's height to the scroll pane.
        titlePanel.setMaximumSize(new Dimension(330, 20));
        titleLabel.setFont(new Font(titleLabel.getFont().getName(), Font.BOLD, 13));
        titleLabel.setForeground(Color.GRAY);
        titlePanel.setBackground(CONFIGURATION_PANEL_BACKGROUND_COLOR);

        contentPanel.setBackground(CONFIGURATION_PANEL_BACKGROUND_COLOR);
        contentPanel.setEditable(false);
        CommonJScrollPane scrollPane = new CommonJScrollPane(contentPanel);
        scrollPane.setBorder(new LineBorder(Color.LIGHT_GRAY));

        JPanel itemPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(itemPanel, BoxLayout.Y_AXIS);
        itemPanel.setLayout(boxLayout);
        itemPanel.setBackground(CONFIGURATION_PANEL_BACKGROUND_COLOR);
        itemPanel.setPreferredSize(new Dimension(330, height));
        itemPanel.add(titlePanel, BorderLayout.WEST);
        itemPanel.add(scrollPane, BorderLayout.WEST);
        itemPanel.setBorder(new EmptyBorder(10, 0, 2, 0));
        // Returned hidden; the caller decides when each section becomes visible.
        itemPanel.setVisible(false);
        return itemPanel;
    }
}
