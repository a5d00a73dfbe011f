/*
 * Mirrors a ConditionalMatchingTreeModel as a tree of Node objects for JXTreeTable. The
 * constructor walks the data model depth-first and wraps each ConditionalMatchingNodeModel in a
 * ChildNode under the RootNode. Adding a row first writes to the data model, then adds the
 * matching ChildNode and fires a child-added event so the table shows it. Removal is passed to
 * removeNodeFromParent. Every cell reports itself editable, and each column's class comes from a
 * fixed array indexed by column.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;

import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableModel;

public class ConditionalMatchingTreeTableModel extends DefaultTreeTableModel implements TreeTableModel {

	/**
	 * Indexed by column number. The class picks the renderer and editor that
	 * ConditionalMatchingTreeTable registered for it, so Node selects the options button and
	 * Boolean the case-sensitive checkbox.
	 */
	private static final Class<?>[] COLUMN_CLASSES =
			new Class[]{String.class, Node.class, Operator.class, ConditionalMatchingNodeModel.class, ConditionalMatchValueTypeConfig.class, Boolean.class};

	private static final String NEW_PARAMETER_DEFAULT_NAME = "<New parameter>";

	private final boolean isSignatureModel;
	private final boolean allowsChildren;
	private final RootNode rootNode;
	private final ConditionalMatchingTreeModel model;

	public ConditionalMatchingTreeTableModel(RootNode rootTreeNode, List<String> columnHeadingNames, ConditionalMatchingTreeModel conditionalMatchingTreeModel, boolean isSignatureModel, boolean allowsChildren) {
		super(rootTreeNode, columnHeadingNames);
		this.isSignatureModel = isSignatureModel;
		this.allowsChildren = allowsChildren;
		this.rootNode = rootTreeNode;
		this.rootNode.setDataModel(conditionalMatchingTreeModel.getRoot());
		this.model = conditionalMatchingTreeModel;

		addChildren(rootTreeNode, conditionalMatchingTreeModel.getRoot().getChildren());
	}

	/**
	 * A null child list counts as no children, which ends the recursion at leaves.
	 */
	private void addChildren(Node parent, List<ConditionalMatchingNodeModel> children) {

		if (Objects.isNull(children)) {
			return;
		}

		for (ConditionalMatchingNodeModel child : children) {
			// Recurses into the new ChildNode, so a model A with children B and C becomes
			// ChildNode A with ChildNodes B and C under it.
			addChildren(createAndAddChildNode(parent, child), child.getChildren());
		}
	}

	private ChildNode createAndAddChildNode(Node parent, ConditionalMatchingNodeModel child) {
		ChildNode childNode = new ChildNode(child);
		parent.add(childNode);
		return childNode;
	}

	/**
	 * Arguments are evaluated left to right, so the root's child count is read before the third
	 * argument adds the node. Example: with 2 existing rows the event reports index 2, which is
	 * where the new node sits.
	 */
	public void addRow() {
		ConditionalMatchingNodeModel newNode = buildDefaultNode();
		model.getRoot().add(newNode); // The actual model

		// This is used in JXTreeTable to actually populate the tree
		this.modelSupport.fireChildAdded(new TreePath(getPathToRoot(rootNode)), rootNode.getChildCount(),
				createAndAddChildNode(rootNode, newNode));
	}

	public void addChildRow(Node currentNode) {
		ConditionalMatchingNodeModel newNode = buildDefaultNode();
		currentNode.getDataModel().add(newNode); // The actual model

		// Here the node is added before the event, so its index is the new count minus one; a
		// first child gets index 0.
		ChildNode childNode = createAndAddChildNode(currentNode, newNode);

		// This is used in JXTreeTable to actually populate the tree
		this.modelSupport.fireChildAdded(new TreePath(getPathToRoot(currentNode)), currentNode.getChildCount() - 1, childNode);
	}

	private ConditionalMatchingNodeModel buildDefaultNode() {
		// A new row starts with a placeholder name, a null value, the TEXT type and case
		// sensitivity off.
		return new ConditionalMatchingNodeModel(NEW_PARAMETER_DEFAULT_NAME, getDefaultOperator(), null, ConditionalMatchValueTypeConfig.TEXT, false);
	}

	/**
	 * Example: a signature table that allows children starts new rows with SIGNATURE_EXISTS, and
	 * any other table starts them with EQUALS.
	 */
	private Operator getDefaultOperator() {
		return isSignatureModel && allowsChildren
				? Operator.SIGNATURE_EXISTS
				: Operator.EQUALS;
	}

	public void removeRow(Node currentNode) {
		removeNodeFromParent(currentNode);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES[columnIndex];
	}

	/**
	 * Every cell accepts editing; the checkbox and dropdown editors show an empty panel for
	 * non-leaf rows instead of an input.
	 */
	@Override
	public boolean isCellEditable(Object node, int column) {
		return true;
	}
}
