/*
 * Checks that ReadyAPIJXTreeTable chooses the tree column by the model's getHierarchicalColumn
 * index alone. The model reports the hierarchical column class for every column, so a check based
 * on column class would also mark column 0. The assertions require that only index 1 counts.
 */
package com.eviware.soapui.impl.wsdl.monitor.swingxfixes;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReadyAPIJXTreeTableTest {

    @Test
    void onlyTheHierarchicalColumnIsTheTreeColumnWhateverTheColumnClass() {
        DefaultTreeTableModel model = new DefaultTreeTableModel(new DefaultMutableTreeTableNode("root"),
                List.of("Name", "Tree")) {
            @Override
            public Class<?> getColumnClass(int column) {
                return AbstractTreeTableModel.hierarchicalColumnClass;
            }

            @Override
            public int getHierarchicalColumn() {
                return 1;
            }
        };
        ReadyAPIJXTreeTable table = new ReadyAPIJXTreeTable(model);
        assertFalse(table.isHierarchical(0));
        assertTrue(table.isHierarchical(1));
    }
}
