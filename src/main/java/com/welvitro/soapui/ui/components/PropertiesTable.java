/*
 * JTable over any TableModel, with grid lines in the header grid colour. Its header uses a
 * left-aligned, semibold renderer whose background can be set.
 */
package com.welvitro.soapui.ui.components;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table of name and value rows whose header cells are drawn by PropertiesHeaderTableCellRenderer.
 */
public class PropertiesTable extends JTable {

    public PropertiesTable(TableModel model) {
        super(model);
        getTableHeader().setDefaultRenderer(new PropertiesHeaderTableCellRenderer());
        setGridColor(GlobalStyles.Table.HEADER_GRID_COLOR);
        // Stretches the table to the viewport's full height, so the space below the last row shows
        // the table rather than the scroll pane.
        setFillsViewportHeight(true);
    }

    /**
     * Left-aligned header captions on a background of their own.
     */
    public static class PropertiesHeaderTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Defaults to the table background; setComponentBackgroundColor() changes it for cells
         * painted afterwards.
         */
        private Color componentBackgroundColor = GlobalStyles.Table.BACKGROUND_COLOR;

        public PropertiesHeaderTableCellRenderer() {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        public void setComponentBackgroundColor(Color color) {
            componentBackgroundColor = color;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Passes false for selection and focus, so header cells never look selected or
            // focused.
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            // Set after the superclass call, which applies its own background.
            setBackground(componentBackgroundColor);
            // A new font object is created on every paint of a header cell.
            setFont(FontFactory.createSemibold());
            return this;
        }
    }
}
