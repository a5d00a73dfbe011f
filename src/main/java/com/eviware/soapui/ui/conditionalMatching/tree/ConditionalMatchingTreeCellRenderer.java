/*
 * Paints each node's name in the tree column using one shared label. A node whose name equals a
 * sibling's under the same parent is shown in red with a tooltip; other names are black on a light
 * theme and white otherwise.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.ui.common.ThemeUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class ConditionalMatchingTreeCellRenderer implements TreeCellRenderer {

	private final JLabel label = new JLabel();

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		Node currentNode = (Node) value;

		label.setText(currentNode.getDataModel().getName());

		boolean isDuplicate = isDuplicate(currentNode);
		Color fontColor = ThemeUtils.isLightTheme()
				? Color.BLACK
				: Color.WHITE;
		label.setForeground(isDuplicate ? Color.RED : fontColor);
		// The label is reused for every row, so a null tooltip clears one left behind by an
		// earlier duplicate row.
		label.setToolTipText(isDuplicate ? "Parameter name is duplicated" : null);

		return label;
	}

	/**
	 * Scans the parent's children one by one and skips the node itself by identity, so two new
	 * rows both named "<New parameter>" are both flagged. A node without a parent is never a
	 * duplicate.
	 */
	private boolean isDuplicate(Node currentNode) {
		Node parent = (Node) currentNode.getParent();
		if (parent == null) {
			return false;
		}

		for (int i = 0; i < parent.getChildCount(); i++) {
			Node sibling = (Node) parent.getChildAt(i);
			if (sibling == currentNode) {
				continue;
			}
			if (sibling.getDataModel().getName().equals(currentNode.getDataModel().getName())) {
				return true;
			}
		}

		return false;
	}
}
