package com.eviware.soapui.impl.wsdl.monitor.swingxfixes;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * This a modified version of JXTreeTable that does not treat the first column as tree column.
 */
public class ReadyAPIJXTreeTable extends JXTreeTable {
    private String compName = "smartbearTree";


    public ReadyAPIJXTreeTable() {
        super();
    }

    public ReadyAPIJXTreeTable(TreeTableModel treeModel) {
        super(treeModel);
    }

    public String getCompName() {
        return compName;
    }

    /**
     * {@inheritDoc} <p>
     * <p>
     * Overridden to modify the criteria of a hierarchical column: for a valid column index only the
     * hierarchical column is treated as tree column.
     */
    @Override
    public boolean isHierarchical(int column) {
        // For a valid index only the hierarchical column counts, whatever its column class, so a
        // first column of the hierarchical class is no longer treated as a tree column.
        if (column >= 0 && column < getColumnCount()) {
            if (getHierarchicalColumn() == column) {
                return true;
            } else {
                return false;
            }
        }

        // Out-of-range indices fall back to the column-class check.
        return AbstractTreeTableModel.hierarchicalColumnClass.isAssignableFrom(getColumnClass(column));
    }
}
