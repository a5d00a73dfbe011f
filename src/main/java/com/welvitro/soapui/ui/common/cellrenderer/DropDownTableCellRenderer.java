/*
 * Renders a table cell as a drop-down look-alike: the value's text on the left and a down-arrow
 * icon pinned to the right. A new panel is built on each render call, with the selection
 * background, the shared font and colour, and a left-and-bottom rule around the padding.
 */
package com.welvitro.soapui.ui.common.cellrenderer;

import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class DropDownTableCellRenderer extends DefaultTableCellRenderer {
    private static final ImageIcon ARROW_ICON_DOWN = SVGCollectionManager.getOrCreateImage("/combobox_arrow_down.svg", SVGIconState.DEFAULT);
    /**
     * Padding inside the rule: 3 top, 12 left, 3 bottom and 4 right pixels, which keeps the arrow
     * close to the right edge.
     */
    public final static Border INNER_BORDER = BorderFactory.createEmptyBorder(3, 12, 3, 4);

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Zero insets and two columns: the first grows and fills with the text, and the push gap
        // drives the arrow column to the right edge.
        JPanel dropDownPanel = new JPanel(new MigLayout("", "0[grow, fill]push[]0", "0[]0"));

        dropDownPanel.setFont(FontFactory.createRegular());
        dropDownPanel.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);

        // Only selection changes the background; focus and row do not affect it.
        Color backgroundColor = isSelected ? GlobalStyles.Common.BACKGROUND_SELECTED_COLOR : GlobalStyles.Table.BACKGROUND_COLOR;
        dropDownPanel.setBackground(backgroundColor);
        dropDownPanel.setBorder(createBorder());
        JLabel valueLabel = new JLabel();
        // A null value leaves the label empty, so the cell shows only the arrow.
        if(value != null) {
            valueLabel.setText(value.toString());
        }
        dropDownPanel.add(valueLabel);
        dropDownPanel.add(new JLabel(ARROW_ICON_DOWN));

        return dropDownPanel;
    }

    /**
     * Builds a new border on each call, combining a one-pixel left and bottom rule with
     * INNER_BORDER inside it.
     */
    private Border createBorder() {
        Color BORDER_COLOR = GlobalStyles.Common.LIGHT_BORDER_COLOR;
        Border OUTSIDE_BORDER = BorderFactory.createMatteBorder(0, 1, 1, 0, BORDER_COLOR);
        return BorderFactory.createCompoundBorder(OUTSIDE_BORDER, INNER_BORDER);
    }
}
