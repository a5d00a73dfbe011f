/*
 * A tree table that shows a ConditionalMatchingTreeModel as editable rows, with six columns, or
 * four for signature models. The public constructor wraps the model in a
 * ConditionalMatchingTreeTableModel under a new RootNode. The private constructor registers a
 * renderer and an editor for each column class the model reports, so a column's class decides
 * which cell component handles it. Adding and removing rows is passed on to the table model, which
 * updates the tree and fires the events the table redraws from.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableCellEditor;

public class ConditionalMatchingTreeTable extends JXTreeTable {

	/**
	 * The order must match COLUMN_CLASSES and the ColumnLayout indexes; the blank heading is the
	 * actions column holding the options button.
	 */
	private static final String[] HEADINGS = {"Name", "", "Condition", "Valid Value", "Value Type", "Case Sensitive"};
	/**
	 * The first four headings, without the value-type and case-sensitive columns.
	 */
	private static final String[] SIGNATURE_HEADINGS = {"Name", "", "Condition", "Valid Value"};

	private static final int ROW_HEIGHT = 24;

	/**
	 * Editor for the hierarchical name column, returned by getCellEditor in place of the one
	 * registered for its class.
	 */
	private final TreeTableCellEditor cellEditor;
	private ConditionalMatchingTreeTableModel treeTableModel;
	private ColumnLayout columnLayout;

	public ConditionalMatchingTreeTable(ConditionalMatchingTreeModel conditionalMatchingTreeModel, boolean allowsChildren, boolean isSignatureModel) {
		this(new ConditionalMatchingTreeTableModel(new RootNode(),
				List.of(isSignatureModel ? SIGNATURE_HEADINGS : HEADINGS),
				conditionalMatchingTreeModel, isSignatureModel, allowsChildren), allowsChildren, isSignatureModel);
	}

	private ConditionalMatchingTreeTable(ConditionalMatchingTreeTableModel treeTableModel, boolean allowsChildren, boolean isSignatureModel) {
		super(treeTableModel);
		this.treeTableModel = treeTableModel;

		columnLayout = new ColumnLayout(this, isSignatureModel);
		// Wraps the tree that JXTreeTable uses to paint the hierarchical column, so it can only be
		// built after super has installed the model.
		cellEditor = new ValidatedTreeTableCellEditor((JXTree) getCellRenderer(0, getHierarchicalColumn()));

		setDefaultRenderer(Boolean.class, new BooleanTableCellRenderer());
		setDefaultEditor(Boolean.class, new BooleanTableCellEditor());

		setDefaultRenderer(Node.class, new ConditionalMatchingButtonTableCellRenderer());
		setDefaultEditor(Node.class, new ConditionalMatchingButtonTableCellEditor(allowsChildren));

		// Signature operators are listed only for signature tables that allow children, and every
		// other table gets the non-signature operators; this matches the default operator chosen
		// for new rows.
		setDefaultRenderer(Operator.class, new DropdownTableCellRenderer(allowsChildren && isSignatureModel));
		setDefaultEditor(Operator.class, new DropdownTableCellEditor(allowsChildren && isSignatureModel));

		// The renderer's flag is true only for signature tables without children, while the editor
		// receives isSignatureModel alone.
		setDefaultRenderer(ConditionalMatchingNodeModel.class, new ValidValueTableCellRenderer(!allowsChildren && isSignatureModel));
		setDefaultEditor(ConditionalMatchingNodeModel.class, new ValidValueTableCellEditor(isSignatureModel));

		setDefaultRenderer(ConditionalMatchValueTypeConfig.class, new ValueTypeTableCellRenderer(allowsChildren && isSignatureModel));
		setDefaultEditor(ConditionalMatchValueTypeConfig.class, new ValueTypeTableCellEditor(allowsChildren && isSignatureModel));

		setTreeCellRenderer(new ConditionalMatchingTreeCellRenderer());

		initializeUI();
	}

	private void initializeUI() {

		setShowGrid(true, true);
		setScrollsOnExpand(true);
		setShowsRootHandles(true);
		setRootVisible(false);
		setHorizontalScrollEnabled(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDragEnabled(false);
		setSortable(false);
		setExpandsSelectedPaths(false);
		setToggleClickCount(0);

		setLeafIcon(null);
		setClosedIcon(null);
		setOpenIcon(null);

		setRowMargin(0);
		setRowHeight(ROW_HEIGHT);
		setColumnMargin(0);
		setEditable(true);
		setCellSelectionEnabled(true);
		setEnabled(true);

		setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

		// Runs last, once the model has created the columns that ColumnLayout reads by index.
		columnLayout.setCustomColumnWidth();
	}

	/**
	 * Expands the parent's row so the new child can be seen; rowIndex is the view row captured
	 * when the options button was built.
	 */
	public void addChildRow(int rowIndex, Node currentNode) {
		treeTableModel.addChildRow(currentNode);
		expandRow(rowIndex);
	}

	public void removeRow(Node currentNode) {
		treeTableModel.removeRow(currentNode);
	}

	public void addRow() {
		treeTableModel.addRow();
	}

	public void addListener(TreeModelListener treeModelListener) {
		treeTableModel.addTreeModelListener(treeModelListener);
	}

	/**
	 * The hierarchical column gets the validated editor, and every other column gets the editor
	 * registered for its column class.
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		return isHierarchical(column) ? cellEditor : super.getCellEditor(row, column);
	}
}
