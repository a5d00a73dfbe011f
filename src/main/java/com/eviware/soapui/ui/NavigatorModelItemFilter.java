/*
 * FilteredModelItemTreeModel asks these per child and shows an item when accepts returns true or
 * canExclude returns false for its class.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;

/**
 * Decides which items a filtered project tree shows: those it accepts, and those of classes it
 * cannot exclude.
 */
public interface NavigatorModelItemFilter {
    boolean accepts(ModelItem modelItem);

    boolean canExclude(Class<? extends ModelItem> itemClass);
}
