/*
 * Edits a leaf node's operator with one combo box listing the valid operators whose signature flag
 * equals the constructor argument. Choosing an item ends editing at once, and getCellEditorValue
 * then returns the selected item. A non-leaf row gets an empty panel and keeps its current
 * condition.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DropdownTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final JComboBox<Operator> comboBox;
	private ConditionalMatchingNodeModel currentNode;

	public DropdownTableCellEditor(boolean isSignatureEditor) {
		comboBox = new JComboBox<>(Arrays
				.stream(Operator.VALID_OPERATORS)
				.filter(operator -> operator.isSignatureOperator() == isSignatureEditor)
				.toArray(Operator[]::new));
		// Stops editing as soon as an item is chosen, so the choice is committed without a further
		// click.
		comboBox.addActionListener(e -> stopCellEditing());
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		currentNode = (ConditionalMatchingNodeModel) value;
		if (!currentNode.isLeaf()) {
			return new JPanel();
		}

		comboBox.setSelectedItem(currentNode.getCondition());
		comboBox.setBorder(ColumnLayout.COLUMN_PADDING);
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		// For a non-leaf row the combo box was never shown, so the node's own condition is
		// returned.
		return currentNode.isLeaf() ? comboBox.getSelectedItem() : currentNode.getCondition();
	}
}
