/*
 * Keeps registered components in insertion order. Each mark rebuilds the marked list from the
 * components whose button text contains the search text, and runs their callbacks in that order.
 */
package com.welvitro.ready.util.search;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractButton;

/**
 * Marks the buttons whose text holds a search text, in any case, running what each was registered
 * with when it is marked.
 */
public class ComponentMarker {
    private final Map<Component, Runnable> components = new LinkedHashMap<>();
    private final List<Component> marked = new ArrayList<>();

    public void addComponent(Component component, Runnable onMatch) {
        // Registering a component again replaces its callback but keeps its first position.
        components.put(component, onMatch);
    }

    public void mark(String text) {
        // Both sides are lowercased with the root locale. An empty text matches every component,
        // since every string contains it.
        String wanted = text.toLowerCase(Locale.ROOT);
        marked.clear();
        components.forEach((component, onMatch) -> {
            if (textOf(component).toLowerCase(Locale.ROOT).contains(wanted)) {
                marked.add(component);
                onMatch.run();
            }
        });
    }

    public void unmarkAllMarked() {
        // Only empties the list; nothing the callbacks did is undone.
        marked.clear();
    }

    private static String textOf(Component component) {
        // Components that are not buttons count as having empty text, so they match only an empty
        // search.
        return component instanceof AbstractButton button ? String.valueOf(button.getText()) : "";
    }
}
