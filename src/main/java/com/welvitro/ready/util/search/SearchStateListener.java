/*
 * Receives the text to filter by, or the call to stop filtering.
 */
package com.welvitro.ready.util.search;

public interface SearchStateListener {
    void setFilterText(String text);

    void clearFilterText();
}
