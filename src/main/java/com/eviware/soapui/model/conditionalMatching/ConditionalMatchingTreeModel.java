/*
 * Holds a root node and a cached duplicate flag; the flag is only set by evaluateForDuplicates,
 * stays false until that runs and does not follow later edits, so call it after changing nodes.
 */
package com.eviware.soapui.model.conditionalMatching;

import java.util.HashSet;
import java.util.Set;

/**
 * The parameters an editor shows, under a root that carries no condition. Duplicates are
 * siblings of the same name; evaluateForDuplicates looks for them again.
 */
public class ConditionalMatchingTreeModel {
    private final ConditionalMatchingNodeModel root = ConditionalMatchingNodeModel.createRoot();
    private boolean containsDuplicates;

    public ConditionalMatchingNodeModel getRoot() {
        return root;
    }

    public boolean containsDuplicates() {
        return containsDuplicates;
    }

    public void evaluateForDuplicates() {
        containsDuplicates = hasDuplicates(root);
    }

    private static boolean hasDuplicates(ConditionalMatchingNodeModel node) {
        Set<String> names = new HashSet<>();
        for (ConditionalMatchingNodeModel child : node.getChildren()) {
            // Depth-first, stopping at the first repeated name among one node's children; the same
            // name under different parents doesn't count.
            if (!names.add(child.getName()) || hasDuplicates(child)) {
                return true;
            }
        }
        return false;
    }
}
