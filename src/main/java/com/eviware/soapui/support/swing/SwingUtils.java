/*
 * Searches a component tree depth first and collects matches in pre-order, with each component
 * ahead of its descendants.
 */
package com.eviware.soapui.support.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public final class SwingUtils {

    private SwingUtils() {
    }

    /**
     * The components within the container, at any depth, that are of one of the classes.
     */
    public static List<Component> findAllComponentsRecursively(Container container, Class[] classes) {
        List<Component> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            for (Class type : classes) {
                if (type.isInstance(component)) {
                    found.add(component);
                    // break stops a component that matches several classes from being added twice.
                    break;
                }
            }
            // Every container is searched, matched or not, so matches nested inside a match are
            // found too.
            if (component instanceof Container child) {
                found.addAll(findAllComponentsRecursively(child, classes));
            }
        }
        return found;
    }
}
