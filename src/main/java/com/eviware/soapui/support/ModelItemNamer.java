/*
 * Checks a proposed name against the names of model items; the match is exact and case-sensitive,
 * and an empty list makes any name unique.
 */
package com.eviware.soapui.support;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

public final class ModelItemNamer {

    private ModelItemNamer() {
    }

    public static boolean isUnique(String name, List<? extends ModelItem> items) {
        return items.stream().noneMatch(item -> name.equals(item.getName()));
    }
}
