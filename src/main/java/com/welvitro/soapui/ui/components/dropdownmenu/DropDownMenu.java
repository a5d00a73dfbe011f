/*
 * Makes a button that shows the given popup when clicked, at x 0 and y equal to the button's
 * height, so the menu opens just under its bottom-left corner. Swing's rollover support swaps in
 * the hovered icon while the pointer is over the button, and the font comes from the style.
 */
package com.welvitro.soapui.ui.components.dropdownmenu;

import com.welvitro.ready.ui.style.ComboBoxStyle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A toolbar button with an icon and a caption that opens its popup menu below itself. The
 * hovered icon is shown while the pointer is over the button.
 */
public class DropDownMenu extends JButton {

    public DropDownMenu(Icon icon, Icon hoveredIcon, String text, JPopupMenu popupMenu, ComboBoxStyle style) {
        super(text);
        setFont(style.getFont());
        setFocusPainted(false);
        setRolloverEnabled(true);
        updateIcons(icon, hoveredIcon);
        // getHeight() is read at click time, so the menu follows any later resizing of the button.
        addActionListener(e -> popupMenu.show(this, 0, getHeight()));
    }

    /**
     * Can be called again later to replace both icons together.
     */
    public void updateIcons(Icon icon, Icon hoveredIcon) {
        setIcon(icon);
        setRolloverIcon(hoveredIcon);
    }
}
