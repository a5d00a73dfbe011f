/*
 * A single shared holder that the navigator writes and any other code reads to learn the current
 * selection.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;

/**
 * The model item selected in the navigator; null when none is.
 */
public final class SelectedModelItemProvider {
    private static final SelectedModelItemProvider INSTANCE = new SelectedModelItemProvider();
    /**
     * Volatile without locking: each read sees the latest write, but a get followed by a set is
     * not atomic.
     */
    private volatile ModelItem selectedModelItem;

    private SelectedModelItemProvider() {
    }

    public static SelectedModelItemProvider getInstance() {
        return INSTANCE;
    }

    public ModelItem getSelectedModelItem() {
        return selectedModelItem;
    }

    public void setSelectedModelItem(ModelItem modelItem) {
        selectedModelItem = modelItem;
    }
}
