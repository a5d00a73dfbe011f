/*
 * Paints the case-sensitive column: a leaf node gets a checkbox showing its flag, centered in a
 * GridBagLayout panel, and a non-leaf node gets an empty panel so parent rows show no checkbox. A
 * new panel and checkbox are built on every render call.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanTableCellRenderer implements TableCellRenderer {

    /**
     * Holds only the checkbox from the most recent render call.
     */
    private JCheckBox checkbox;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ConditionalMatchingNodeModel node = (ConditionalMatchingNodeModel) value;
        if (!node.isLeaf()) {
            return new JPanel();
        }

        return buildComponent(node.isCaseSensitive());
    }

    private Component buildComponent(Boolean value) {
        JPanel panel = new JPanel(new GridBagLayout());
        checkbox = new JCheckBox(null, null, value);
        panel.add(checkbox);
        return panel;
    }
}
