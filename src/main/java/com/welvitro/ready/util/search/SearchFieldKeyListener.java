/*
 * Lets Escape empty the search field's text.
 */
package com.welvitro.ready.util.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Escape clears the search text.
 */
public class SearchFieldKeyListener extends KeyAdapter {
    private final SearchField searchField;

    public SearchFieldKeyListener(SearchField searchField) {
        this.searchField = searchField;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // When the text is empty, Escape is left unconsumed, so other handlers can still act on
        // it. When there is text, Escape clears it and consumes the event.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !searchField.getSearchText().isEmpty()) {
            searchField.clearSearchText();
            e.consume();
        }
    }
}
