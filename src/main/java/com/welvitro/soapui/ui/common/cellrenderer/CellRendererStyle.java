/*
 * Holds shared styling constants for table cells: borders, font, text colour and the checkbox and
 * radio-button icons, all built once when the class loads. The LEFT_ border variants draw only a
 * bottom rule, and the others draw a left and bottom rule. Both wrap the same 12-pixel left
 * padding. getIcon maps an icon type and a selection state to one of the preloaded icons through
 * the per-type lookup methods.
 */
package com.welvitro.soapui.ui.common.cellrenderer;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.Border;

public class CellRendererStyle {
    private static final int TABLE_CELL_MARGIN = 12;

    /**
     * Empty border giving only left padding, so cell text starts 12 pixels in from the cell edge.
     */
    public static final Border TABLE_CELL_INSIDE_BORDER = BorderFactory.createEmptyBorder(0, TABLE_CELL_MARGIN, 0, 0);

    private static final Color BORDER_COLOR = GlobalStyles.Common.LIGHT_BORDER_COLOR;
    /**
     * Matte insets are top, left, bottom, right, so this is a one-pixel bottom line only.
     */
    public static final Border LEFT_OUTSIDE_BORDER = BorderFactory.createMatteBorder(0, 0, 1, 0, BORDER_COLOR);
    /**
     * A one-pixel line on the left and bottom, which separates a cell from its left neighbour as
     * well as the row below.
     */
    public static final Border OUTSIDE_BORDER = BorderFactory.createMatteBorder(0, 1, 1, 0, BORDER_COLOR);
    public static final int FIRST_COLUMN_INDEX = 0;
    /**
     * The outside rule is drawn first and the padding sits inside it, so the 12-pixel margin is
     * measured from the rule.
     */
    public static final Border LEFT_COMPOUND_BORDER = BorderFactory.createCompoundBorder(LEFT_OUTSIDE_BORDER,
            TABLE_CELL_INSIDE_BORDER);
    public static final Border COMPOUND_BORDER = BorderFactory.createCompoundBorder(OUTSIDE_BORDER,
            TABLE_CELL_INSIDE_BORDER);

    public static final Font FONT = FontFactory.createRegular();
    public static final Color FONT_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;

    /**
     * Icons are loaded from the classpath root once, when the class initialises, and are shared by
     * every caller.
     */
    public final static Icon CHECKBOX_UNCHECKED = UISupport.createImageIcon("/checkbox.png");
    public final static Icon CHECKBOX_UNCHECKED_HOVERED = UISupport.createImageIcon("/checkbox_hovered.png");
    public final static Icon CHECKBOX_CHECKED = UISupport.createImageIcon("/checkbox_selected.png");
    public final static Icon CHECKBOX_CHECKED_HOVERED = UISupport.createImageIcon("/checkbox_selected_hovered.png");
    public final static Icon CHECKBOX_CHECKED_DISABLED = UISupport.createImageIcon("/checkbox_selected_disabled.png");

    public final static Icon RADIO_BUTTON_CHECKED = UISupport.createImageIcon("/radio_button_selected.png");
    public final static Icon RADIO_BUTTON_UNCHECKED = UISupport.createImageIcon("/radio_button_not_selected.png");
    public final static Icon RADIO_BUTTON_UNCHECKED_HOVERED = UISupport.createImageIcon("/radio_button_not_selected_hovered.png");
    public final static Icon RADIO_BUTTON_CHECKED_HOVERED = UISupport.createImageIcon("/radio_button_selected_hovered.png");
    public final static Icon RADIO_BUTTON_CHECKED_DISABLED = UISupport.createImageIcon("/radio_button_selected_disabled.png");

    /**
     * Only the checked state has a disabled icon, so there is no unchecked-disabled value.
     */
    public enum SelectionState {
        CHECKED, UNCHECKED, CHECKED_HOVERED, UNCHECKED_HOVERED, CHECKED_DISABLED
    }

    public enum IconType {
        CHECKBOX, RADIO_BUTTON
    }

    /**
     * UNCHECKED and any other value fall through to the unchecked icon. A null state throws
     * NullPointerException at the switch.
     */
    public static final Icon getCheckboxIcon(SelectionState selectionState) {
        switch (selectionState) {
            case CHECKED:
                return CHECKBOX_CHECKED;
            case CHECKED_HOVERED:
                return CHECKBOX_CHECKED_HOVERED;
            case CHECKED_DISABLED:
                return CHECKBOX_CHECKED_DISABLED;
            case UNCHECKED_HOVERED:
                return CHECKBOX_UNCHECKED_HOVERED;
            case UNCHECKED:
            default:
                return CHECKBOX_UNCHECKED;
        }
    }

    public static final Icon getRadioButtonIcon(SelectionState selectionState) {
        switch (selectionState) {
            case CHECKED:
                return RADIO_BUTTON_CHECKED;
            case CHECKED_HOVERED:
                return RADIO_BUTTON_CHECKED_HOVERED;
            case CHECKED_DISABLED:
                return RADIO_BUTTON_CHECKED_DISABLED;
            case UNCHECKED_HOVERED:
                return RADIO_BUTTON_UNCHECKED_HOVERED;
            case UNCHECKED:
            default:
                return RADIO_BUTTON_UNCHECKED;
        }
    }

    /**
     * Any type other than CHECKBOX, including values added later, gets a radio-button icon.
     */
    public static final Icon getIcon(IconType iconType, SelectionState selectionState) {
        switch (iconType) {
            case CHECKBOX:
                return getCheckboxIcon(selectionState);
            case RADIO_BUTTON:
            default:
                return getRadioButtonIcon(selectionState);
        }
    }
}
