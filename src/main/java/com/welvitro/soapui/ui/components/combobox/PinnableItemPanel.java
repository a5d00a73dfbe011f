/*
 * Draws one PinnableItem as a row in a Swing list and keeps no state of its own. Selection, hover
 * and pin flags all live in the item; the panel only reads them or forwards changes to them. The
 * constructor registers the panel as the item's select and hover listener, and those callbacks are
 * the only places where colours are recomputed and the overflow tooltip is set. Mouse events
 * change the item's flags but do not repaint directly. All colours come from the given
 * ComboBoxStyle.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.ready.ui.style.ComboBoxStyle;
import com.welvitro.soapui.ui.components.HoverListener;
import com.welvitro.soapui.ui.components.Hoverable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.annotation.Nonnull;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PinnableItemPanel extends JPanel implements Selectable, SelectListener, Pinnable, Hoverable, HoverListener {
    private final PinnableItem pinnableItem;
    private final JLabel pinnableItemLabel;
    private ComboBoxStyle comboBoxStyle;

    public PinnableItemPanel(@Nonnull PinnableItem pinnableItem, ComboBoxStyle comboBoxStyle) {
        // One column that starts 8 pixels from the left and fills the width, and one vertically
        // centred row, with no other insets.
        super(new MigLayout("", "8[fill, grow]0", "0[grow, center]0"));
        this.pinnableItem = pinnableItem;
        this.comboBoxStyle = comboBoxStyle;

        this.pinnableItem.addSelectListener(this);
        this.pinnableItem.addHoverListener(this);

        pinnableItemLabel = new JLabel(pinnableItem.getText());
        // The label's colour is computed only here, from the item's state at construction. Later,
        // redraw sets the panel's own foreground.
        pinnableItemLabel.setForeground(getForegroundColor());
        // Caps the label at 16 pixels less than the column width, so long text gets cut and
        // hoverStatusChanged can detect the overflow.
        add(pinnableItemLabel, "wmax 100% - 16px");
        // mouseClickMoveListener is set by a field initializer, which runs before this constructor
        // body, so it is already non-null here.
        addMouseListener(mouseClickMoveListener);
    }

    private Color getBackgroundColor() {
        // Selection wins over hover, and hover wins over the normal colour.
        return isSelected() ? getSelectedBackgroundColor() :
                isHovered() ? getHoveredBackgroundColor() :
                        getNormalBackgroundColor();
    }

    private Color getForegroundColor() {
        // A pinned item always gets the style's hovered font colour. The selected, hovered and
        // normal cases all resolve to the same getFontColor.
        return isPinned() ? comboBoxStyle.getFontHoveredColor() : (
                isSelected() ? getSelectedForegroundColor() :
                        isHovered() ? getHoveredForegroundColor() :
                                getNormalForegroundColor());
    }

    private Color getHoveredBackgroundColor() {
        return comboBoxStyle.getBackgroundHoveredColor();
    }

    private Color getHoveredForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    public PinnableItem getItem() {
        return pinnableItem;
    }

    private Color getNormalBackgroundColor() {
        return comboBoxStyle.getBackgroundColor();
    }

    private Color getNormalForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    private Color getSelectedBackgroundColor() {
        return comboBoxStyle.getBackgroundSelectedColor();
    }

    private Color getSelectedForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    @Override
    public void hoverStatusChanged(Hoverable hoverable) {
        if (hoverable.isHovered()) {
            Dimension preferredSize = pinnableItemLabel.getPreferredSize();
            Dimension size = pinnableItemLabel.getSize();
            // The tooltip appears only when the label is truncated. For example, preferred width
            // 220 with actual width 180 sets the full text as the tooltip, while 150 with 180
            // clears it to null. Nothing changes when hover ends, so the last tooltip value stays.
            if (preferredSize.width > size.width) {
                setToolTipText(pinnableItemLabel.getText());
            } else {
                setToolTipText(null);
            }
        }
        // Runs on both hover and un-hover, so the background moves back to the normal or selected
        // colour.
        redraw();
    }

    @Override
    public boolean isHovered() {
        return pinnableItem.isHovered();
    }

    @Override
    public void setHovered(boolean isHovered) {
        pinnableItem.setHovered(isHovered);
    }

    @Override
    public boolean isPinned() {
        return pinnableItem.isPinned();
    }

    @Override
    public void setPinned(boolean isPinned) {
        pinnableItem.setPinned(isPinned);
    }

    @Override
    public boolean isSelected() {
        return pinnableItem.isSelected();
    }

    @Override
    public void setSelected(boolean isSelected) {
        pinnableItem.setSelected(isSelected);
    }

    private void redraw() {
        setBackground(getBackgroundColor());
        setForeground(getForegroundColor());
    }

    @Override
    public void selectStatusChanged(PinnableItem pinnable) {
        redraw();
    }

    MouseListener mouseClickMoveListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Hover is cleared before selecting, so the item is not left marked as hovered after
            // the click.
            setHovered(false);
            setSelected(true);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            setHovered(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHovered(false);
        }
    };

    @Override
    public AccessibleContext getAccessibleContext() {
        // Created lazily once and cached in the inherited field. Assistive tools then see the row
        // as a list item named by the item's text.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleItemList();
        }
        return accessibleContext;
    }

    private class AccessibleItemList extends AccessibleJPanel {
        @Override
        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.LIST_ITEM;
        }

        @Override
        public String getAccessibleName() {
            return pinnableItem.getText();
        }
    }
}
