/*
 * Renders each header cell through the default label renderer, then restyles it.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A flat column header: the caption on the header background, a grid line below and between.
 */
class SimpleHeaderCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Selection and focus are passed as false, so a header cell never takes the selected or
        // focused look; the same label is reused and returned for every cell.
        super.getTableCellRendererComponent(table, value, false, false, row, column);
        setBackground(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);
        // The matte border draws a 1-pixel line at the bottom and right of each cell, so
        // neighbouring cells form a grid. The inner empty border adds 4 pixels of padding at top
        // and bottom and 6 at the sides.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, GlobalStyles.Table.HEADER_GRID_COLOR),
                BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        return this;
    }
}
