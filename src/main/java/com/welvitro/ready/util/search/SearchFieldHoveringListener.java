/*
 * One instance listens to both mouse and focus events. hovered records the pointer, focus is read
 * from the text field when needed, and each event recomputes the border colour from both.
 */
package com.welvitro.ready.util.search;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the active border while the pointer is over the search field or its text has focus.
 */
public class SearchFieldHoveringListener extends MouseAdapter implements FocusListener {
    private final SearchField searchField;
    /**
     * Set on enter and cleared on exit. It starts false, so a pointer already over the field
     * counts only once it next enters.
     */
    private boolean hovered;

    public SearchFieldHoveringListener(SearchField searchField) {
        this.searchField = searchField;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        hovered = true;
        updateBorder();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovered = false;
        updateBorder();
    }

    @Override
    public void focusGained(FocusEvent e) {
        updateBorder();
    }

    @Override
    public void focusLost(FocusEvent e) {
        updateBorder();
    }

    private void updateBorder() {
        // A disabled field always gets the plain search border, even when hovered or focused.
        // Otherwise the pointer or text focus alone is enough to show the active border.
        boolean active = searchField.isEnabled() && (hovered || searchField.getTextField().isFocusOwner());
        searchField.setBorderColor(active ? GlobalStyles.TextField.BORDER_COLOR_ACTIVE : GlobalStyles.SearchField.BORDER_COLOR);
    }
}
