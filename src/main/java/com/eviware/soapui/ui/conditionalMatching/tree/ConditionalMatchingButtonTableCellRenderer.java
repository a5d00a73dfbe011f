/*
 * A renderer that answers every cell of its column with the same button, whatever the value, row
 * or selection.
 */
package com.eviware.soapui.ui.conditionalMatching.tree;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints the actions column's "..." button.
 */
public class ConditionalMatchingButtonTableCellRenderer implements TableCellRenderer {
    /**
     * One button is reused for every cell and only painted, so it never reacts to clicks itself.
     */
    private final JButton button = new JButton("...");

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return button;
    }
}
