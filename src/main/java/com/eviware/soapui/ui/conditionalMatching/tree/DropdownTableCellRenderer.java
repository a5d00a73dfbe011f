/*
 * Paints a leaf node's operator in a shared combo box filled with the valid operators whose
 * signature flag equals the constructor argument, with the same padding as the editor; a non-leaf
 * row gets an empty panel. The one combo box serves every cell, so each call selects the node's
 * condition again before returning it.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DropdownTableCellRenderer implements TableCellRenderer {

    private JComboBox comboBox;

    /**
     * Uses the same filter as DropdownTableCellEditor, so the painted list and the editable list
     * match for a given flag.
     */
    public DropdownTableCellRenderer(boolean isSignatureRenderer) {
        comboBox = new JComboBox(Arrays
                .stream(Operator.VALID_OPERATORS)
                .filter(operator -> operator.isSignatureOperator() == isSignatureRenderer)
                .toArray());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        ConditionalMatchingNodeModel node = (ConditionalMatchingNodeModel) value;
        if (!node.isLeaf()) {
            return new JPanel();
        }

        comboBox.setSelectedItem(node.getCondition());
        comboBox.setBorder(ColumnLayout.COLUMN_PADDING);

        return comboBox;
    }
}
