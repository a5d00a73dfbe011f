/*
 * Walks a container tree depth first and returns the first component that has the requested type
 * and passes the test, or null. Each child is checked before its own descendants, and the first
 * match ends the whole search.
 */
package com.eviware.soapui;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

/**
 * Finds components in a window or panel for tests, depth first.
 */
public final class ComponentFinder {

    private ComponentFinder() {
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            // A matching container is returned before any of its children are looked at.
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            // Only Containers are searched further; a child search that finds nothing returns
            // null, and the loop moves on to the next sibling.
            T found = c instanceof Container child ? find(child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        return find(root, type, c -> true);
    }

    public static AbstractButton button(Container root, String text) {
        // A button with null text never matches; the label itself must not be null.
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
