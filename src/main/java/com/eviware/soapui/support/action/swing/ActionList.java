/*
 * Ordered, growable list of Swing actions in which null marks a separator; ActionListBuilder fills
 * it and buildPopup turns each null into a menu separator.
 */
package com.eviware.soapui.support.action.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * The actions of a menu in order; a null entry is a separator.
 */
public class ActionList {
    private final List<Action> actions = new ArrayList<>();

    public void addAction(Action action) {
        actions.add(action);
    }

    public void addSeparator() {
        actions.add(null);
    }

    public int getActionCount() {
        return actions.size();
    }

    public Action getActionAt(int index) {
        // Throws IndexOutOfBoundsException outside 0 to the count minus 1; a null result is a
        // separator.
        return actions.get(index);
    }
}
