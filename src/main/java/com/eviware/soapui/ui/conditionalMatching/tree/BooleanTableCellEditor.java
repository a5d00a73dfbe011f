/*
 * Edits the case-sensitive flag of a row: for a leaf node it builds a checkbox, centered in a
 * GridBagLayout panel and seeded from the node's flag, and for a non-leaf node it returns an empty
 * panel. getCellEditorValue reads the checkbox that the last getTableCellEditorComponent call
 * built, so that call must run first for the same node.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BooleanTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private JCheckBox checkbox;
	private ConditionalMatchingNodeModel currentNode;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		currentNode = (ConditionalMatchingNodeModel) value;
		if (!currentNode.isLeaf()) {
			return new JPanel();
		}

		return buildComponent(currentNode.isCaseSensitive());
	}

	@Override
	public Object getCellEditorValue() {
		// Non-leaf rows never get a checkbox, so their own flag is returned unchanged, and any
		// checkbox left from an earlier row is ignored.
		return currentNode.isLeaf() ? checkbox.isSelected() : currentNode.isCaseSensitive();
	}

	private Component buildComponent(Boolean value) {
		JPanel panel = new JPanel(new GridBagLayout());

		checkbox = new JCheckBox(null, null, value);
		panel.add(checkbox);

		return panel;
	}
}
