/*
 * Static helpers shared by the add and rename actions: one prompts for a trimmed, non-blank name,
 * the other picks the lowest free numbered default.
 */
package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;

import java.util.List;

/**
 * Names of new and renamed model items.
 */
public final class ModelItemNames {

    private ModelItemNames() {
    }

    /**
     * Asks for a name; null when cancelled or when the name is blank, which is reported.
     */
    public static String prompt(String question, String title, String value) {
        String name = UISupport.prompt(question, title, value);
        // A blank entry is reported and treated like a cancel, e.g. "  " gives null while " Foo "
        // gives "Foo".
        if (name != null && name.isBlank()) {
            UISupport.showErrorMessage("Name cannot be empty.");
            return null;
        }
        return name == null ? null : name.trim();
    }

    /**
     * The prefix with the first number that no item's name has, e.g. "TestSuite 2".
     */
    public static String createName(String prefix, List<? extends ModelItem> items) {
        // Counts up from 1 with no upper bound; items named "TestSuite 1" and "TestSuite 3" give
        // "TestSuite 2". Matching is exact and case-sensitive.
        for (int i = 1; ; i++) {
            String name = prefix + " " + i;
            if (items.stream().noneMatch(item -> name.equals(item.getName()))) {
                return name;
            }
        }
    }
}
