/*
 * Edits a condition's expected value in a tree-table column whose cell value is the model node.
 * Only leaf nodes whose operator validator allows editing get a fixed-size text field; other rows
 * get an empty panel. When editing ends, getCellEditorValue copies the typed text onto the model
 * and returns the model, which Node.setValueAt then reads for column 3.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class ValidValueTableCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final int VALID_VALUE_COLUMN_HEIGHT = 22;
    /**
     * Both widths share a height of 22; the signature table uses the wider 420-pixel field instead
     * of 270.
     */
    private static final Dimension VALID_VALUE_COLUMN_DIMENSION = new Dimension(270, VALID_VALUE_COLUMN_HEIGHT);
    private static final Dimension SIGNATURE_EDITOR_VALID_VALUE_COLUMN_DIMENSION = new Dimension(420, VALID_VALUE_COLUMN_HEIGHT);
    private final JPanel panel = new JPanel();
    private JTextField textField;
    private ConditionalMatchingNodeModel currentConditionalMatchNode;
    private final boolean isSignatureTable;

    public ValidValueTableCellEditor(boolean isSignatureTable) {
        this.isSignatureTable = isSignatureTable;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model node is kept in a field so getCellEditorValue can write back to the same node
        // later.
        currentConditionalMatchNode = (ConditionalMatchingNodeModel) value;
        if (currentConditionalMatchNode.isLeaf() && isEditable()) {
            return buildTextField();
        } else {
            return new JPanel();
        }
    }

    private boolean isEditable(){
        // A null condition counts as not editable, so rows without an operator never show a text
        // field.
        return currentConditionalMatchNode.getCondition() != null && currentConditionalMatchNode.getCondition().getValidator().isEditable();
    }

    private Component buildTextField() {
        JPanel panel = new JPanel(new GridBagLayout());
        Dimension textFieldDimension = isSignatureTable
                ? SIGNATURE_EDITOR_VALID_VALUE_COLUMN_DIMENSION
                : VALID_VALUE_COLUMN_DIMENSION;
        this.textField = new JTextField(currentConditionalMatchNode.getValidValue());
        // Preferred, minimum and maximum are all set so the GridBagLayout panel keeps the field at
        // exactly this size, centred, whatever the column width.
        textField.setPreferredSize(textFieldDimension);
        textField.setMaximumSize(textFieldDimension);
        textField.setMinimumSize(textFieldDimension);
        panel.add(textField);
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        if (currentConditionalMatchNode.isLeaf() && textField != null) {
            currentConditionalMatchNode.setValidValue(textField.getText());
        }
        return currentConditionalMatchNode;
    }

}
