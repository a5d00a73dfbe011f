/*
 * Supplies the "..." options button in the actions column and the popup menu it opens for adding a
 * child row or removing the row. Each editing session builds a new button, and its mouse listener
 * captures the table, row index and node at that moment. Pressing the button builds a fresh menu
 * from those captured values. After a removal the editor's current node moves to the next sibling,
 * or else to the parent's next sibling, or else null, and getCellEditorValue returns that node.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.treetable.TreeTableNode;

public class ConditionalMatchingButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private Node currentNode;
	private JButton optionsButton;
	/**
	 * When false, the menu offers only removal.
	 */
	private boolean allowChildren;

	public ConditionalMatchingButtonTableCellEditor(boolean allowChildren) {
		this.allowChildren = allowChildren;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		currentNode = (Node) value;
		return buildComponent((ConditionalMatchingTreeTable) table, row);
	}

	@Override
	public Object getCellEditorValue() {
		return currentNode;
	}

	private void setCurrentNode(Node currentNode) {
		this.currentNode = currentNode;
	}

	/**
	 * Example: removing the last of three children under parent P finds no next sibling, so it
	 * returns P's next sibling. If P is a last child itself, or is the root so that it has no
	 * parent, the result is null.
	 */
	private Node getNextNodeAfterRemoval(Node currentNode) {
		Node next = getNextNode(currentNode);
		return next != null ? next : getNextNode(currentNode.getParent());
	}

	private Node getNextNode(TreeTableNode currentNode) {
		// A null node or a root has no siblings to move to.
		if (currentNode == null || currentNode.getParent() == null) {
			return null;
		}

		TreeTableNode parent = currentNode.getParent();
		int currentNodeIndex = parent.getIndex(currentNode);
		// With three children, index 1 yields the child at index 2, while the last child (index 2)
		// falls through to null.
		if (currentNodeIndex < parent.getChildCount() - 1) {
			return (Node) parent.getChildAt(currentNodeIndex + 1);
		}

		return null;
	}

	private Component buildComponent(ConditionalMatchingTreeTable table, int rowIndex) {
		optionsButton = new JButton("...");
		// The listener keeps its own copy of the node, so the menu acts on this row's node even
		// after the field changes.
		optionsButton.addMouseListener(new ButtonClickListener(table, rowIndex, currentNode));
		return optionsButton;
	}

	/**
	 * An inner class, so it can read allowChildren and optionsButton and reset the editor's
	 * current node.
	 */
	class NodeContextMenu extends JPopupMenu {
		private final static String ADD_CHILD_PARAMETER = "Add child parameter";
		private final static String REMOVE_CHILD_PARAMETER = "Remove parameter";

		public NodeContextMenu(ConditionalMatchingTreeTable table, int rowIndex, Node currentNode) {

			if (allowChildren) {
				add(new JMenuItem(new AbstractAction(ADD_CHILD_PARAMETER) {
					@Override
					public void actionPerformed(ActionEvent e) {
						table.addChildRow(rowIndex, currentNode);
					}
				}));
			}

			add(new JMenuItem(new AbstractAction(REMOVE_CHILD_PARAMETER) {
				@Override
				public void actionPerformed(ActionEvent e) {

					optionsButton.setVisible(false);

					// The next node has to be found before removal, while the node still has its
					// parent and index.
					Node nextNodeAfterRemoval = getNextNodeAfterRemoval(currentNode);
					table.removeRow(currentNode);

					// Continue with the next sibling of the removed node, or else the next sibling of its parent
					setCurrentNode(nextNodeAfterRemoval);
				}
			}));
		}
	}

	class ButtonClickListener extends MouseAdapter {
		private ConditionalMatchingTreeTable table;
		private int rowIndex;
		private Node currentNode;

		ButtonClickListener(ConditionalMatchingTreeTable table, int rowIndex, Node currentNode) {
			this.table = table;
			this.rowIndex = rowIndex;
			this.currentNode = currentNode;
		}

		/**
		 * Opens on press, with the menu placed at the press point inside the button.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			showContextMenu(e);
		}

		private void showContextMenu(MouseEvent e) {
			NodeContextMenu menu = new NodeContextMenu(table, rowIndex, currentNode);
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
