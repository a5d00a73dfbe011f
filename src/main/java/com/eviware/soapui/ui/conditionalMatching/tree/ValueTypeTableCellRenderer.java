/*
 * Draws a leaf's value type as a combo box showing its current type, and an empty panel for
 * non-leaf rows.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ValueTypeTableCellRenderer implements TableCellRenderer {


    /**
     * The six types offered, in display order; ValueTypeTableCellEditor reads the same array so
     * renderer and editor list identical choices.
     */
    public static final ConditionalMatchValueTypeConfig.Enum[] VALID_VALUE_TYPES =
            new ConditionalMatchValueTypeConfig.Enum[] {
                    ConditionalMatchValueTypeConfig.TEXT,
                    ConditionalMatchValueTypeConfig.NUMBER,
                    ConditionalMatchValueTypeConfig.BOOLEAN,
                    ConditionalMatchValueTypeConfig.ARRAY_TEXT,
                    ConditionalMatchValueTypeConfig.ARRAY_NUMBER,
                    ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN};

    private JComboBox comboBox;

    public ValueTypeTableCellRenderer(boolean isSignatureRenderer) {
        // Signature renderers start with no items, so the combo box lists no type to choose from.
        this.comboBox = new JComboBox<>(isSignatureRenderer
                ? new ConditionalMatchValueTypeConfig.Enum[0]
                : VALID_VALUE_TYPES);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ConditionalMatchingNodeModel node = (ConditionalMatchingNodeModel) value;
        if (!node.isLeaf()) {
            return new JPanel();
        } else {
            // One combo box is shared by every leaf cell and reconfigured on each call, while each
            // non-leaf call builds a new empty panel.
            comboBox.setSelectedItem(node.getValueType());
            comboBox.setBorder(ColumnLayout.COLUMN_PADDING);
            return comboBox;
        }
    }
}
