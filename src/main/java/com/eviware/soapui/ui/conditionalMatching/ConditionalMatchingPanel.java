/*
 * Shows a conditional matching tree table for the given model inside a scroll pane, in a panel
 * that stacks its children vertically. Listeners passed to addListener are attached to the current
 * table and also remembered. This lets refresh throw the table away, build a new one from the same
 * model and reattach every listener. stopEditing commits a cell edit that is still open.
 */
package com.eviware.soapui.ui.conditionalMatching;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.ui.conditionalMatching.tree.ConditionalMatchingTreeTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelListener;

public class ConditionalMatchingPanel extends JPanel {

    private ConditionalMatchingTreeTable matchingTreeTable;
    private ConditionalMatchingTreeModel matchingTreeModel;
    private JScrollPane treeTableScrollPane;
    private final boolean isSignaturePanel;
    /**
     * Listeners to reattach to each new table, because refresh replaces the table.
     */
    private final List<TreeModelListener> listeners = new ArrayList<>();
    private boolean allowChildren;

    public ConditionalMatchingPanel(ConditionalMatchingTreeModel matchingTreeModel, boolean allowChildren,
            boolean isSignaturePanel) {
        this.allowChildren = allowChildren;
        this.matchingTreeModel = matchingTreeModel;
        this.isSignaturePanel = isSignaturePanel;
        buildContent(isSignaturePanel);
    }

    private void buildContent(boolean isSignaturePanel) {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        matchingTreeTable = new ConditionalMatchingTreeTable(matchingTreeModel, allowChildren, isSignaturePanel);
        // When the constructor builds the table this list is still empty; during refresh it
        // reattaches every listener added so far.
        listeners.forEach(matchingTreeTable::addListener);
        treeTableScrollPane = new JScrollPane(matchingTreeTable);
        add(treeTableScrollPane);
    }

    public void addParameter() {
        matchingTreeTable.addRow();
    }

    public void stopEditing() {
        // Asks the open editor to stop and keep its value, so the edit reaches the model before
        // callers read it.
        if (matchingTreeTable.isEditing()) {
            matchingTreeTable.getCellEditor().stopCellEditing();
        }
    }

    public void addListener(TreeModelListener listener) {
        listeners.add(listener);
        // The current table was built before this listener was known, so it must be attached here
        // as well as remembered.
        matchingTreeTable.addListener(listener);
    }

    /**
     * Throws away the current table and scroll pane and builds new ones from the same model, with
     * the listeners passed to addListener.
     */
    public void refresh(){
        // Without this removal the rebuild would stack a second scroll pane below the old one in
        // the vertical layout.
        remove(treeTableScrollPane);
        buildContent(isSignaturePanel);
        // The component tree changed after the panel was shown, so layout and painting must be
        // redone.
        revalidate();
        repaint();
    }
}
