/*
 * Tests two things. First, DropDownTableCellRenderer paints a cell as a panel holding a label for
 * the value and a label carrying an arrow icon, with the panel's background chosen by the
 * selection state. Second, CellRendererStyle.getIcon maps each icon type and selection state to a
 * shared icon constant.
 */
package com.welvitro.soapui.ui.common.cellrenderer;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.cellrenderer.CellRendererStyle.IconType;
import com.welvitro.soapui.ui.common.cellrenderer.CellRendererStyle.SelectionState;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class DropDownTableCellRendererTest {

    @Test
    void cellShowsValueAndArrowWithSelectionBackground() throws Exception {
        // All rendering runs on the EDT.
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(1, 1);
            DropDownTableCellRenderer renderer = new DropDownTableCellRenderer();

            // The arguments are a selected, unfocused cell at row 0, column 0. Child 0 holds the
            // text and child 1 holds the arrow icon.
            JPanel selected = (JPanel) renderer.getTableCellRendererComponent(table, "POST", true, false, 0, 0);
            assertEquals("POST", ((JLabel) selected.getComponent(0)).getText());
            assertNotNull(((JLabel) selected.getComponent(1)).getIcon());
            assertEquals(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR, selected.getBackground());

            // A null value shows as empty text, and a focused but unselected cell keeps the table
            // background, so focus alone does not change the colour.
            JPanel empty = (JPanel) renderer.getTableCellRendererComponent(table, null, false, true, 0, 0);
            assertEquals("", ((JLabel) empty.getComponent(0)).getText());
            assertEquals(GlobalStyles.Table.BACKGROUND_COLOR, empty.getBackground());
        });
    }

    @Test
    void iconFollowsTypeAndSelectionState() {
        // assertSame checks that the shared constants are returned, not new icons.
        assertSame(CellRendererStyle.CHECKBOX_CHECKED_HOVERED, CellRendererStyle.getIcon(IconType.CHECKBOX, SelectionState.CHECKED_HOVERED));
        assertSame(CellRendererStyle.CHECKBOX_UNCHECKED, CellRendererStyle.getIcon(IconType.CHECKBOX, SelectionState.UNCHECKED));
        assertSame(CellRendererStyle.RADIO_BUTTON_CHECKED_DISABLED, CellRendererStyle.getIcon(IconType.RADIO_BUTTON, SelectionState.CHECKED_DISABLED));
        assertSame(CellRendererStyle.RADIO_BUTTON_UNCHECKED_HOVERED, CellRendererStyle.getIcon(IconType.RADIO_BUTTON, SelectionState.UNCHECKED_HOVERED));
        // Every type and state pair goes into a HashSet, where equal icons collapse into one, so
        // 10 is the number of distinct icons over all combinations.
        Set<Icon> icons = new HashSet<>();
        for (IconType type : IconType.values()) {
            for (SelectionState state : SelectionState.values()) {
                icons.add(CellRendererStyle.getIcon(type, state));
            }
        }
        assertEquals(10, icons.size());
    }
}
