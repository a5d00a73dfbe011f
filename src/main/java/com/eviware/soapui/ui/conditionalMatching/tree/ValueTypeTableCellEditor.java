/*
 * Edits a leaf's value type with a combo box of the six supported types, or of no types in a
 * signature editor; non-leaf rows get an empty panel and keep their existing type.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ValueTypeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JComboBox<ConditionalMatchValueTypeConfig.Enum> comboBox;
    private ConditionalMatchingNodeModel currentNode;

    public ValueTypeTableCellEditor(boolean isSignatureEditor) {
        this.comboBox = new JComboBox<>(isSignatureEditor
                ? new ConditionalMatchValueTypeConfig.Enum[0]
                : ValueTypeTableCellRenderer.VALID_VALUE_TYPES);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        currentNode = (ConditionalMatchingNodeModel) value;

        if (!currentNode.isLeaf()) {
            return new JPanel();
        }
        // The combo box is reused across rows, so the selection is reset to this node's type each
        // time.
        comboBox.setSelectedItem(currentNode.getValueType());
        comboBox.setBorder(ColumnLayout.COLUMN_PADDING);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        // Non-leaf rows return the type already on the model, so Node.setValueAt for column 4
        // writes back an unchanged value.
        return currentNode.isLeaf()
                ? comboBox.getSelectedItem()
                : currentNode.getValueType();
    }
}
