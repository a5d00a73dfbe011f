/*
 * Reads an Action's name for display, giving an empty string for an action without a name and the
 * toString of a value that is not a string.
 */
package com.eviware.soapui.support.action.swing;

import javax.swing.Action;

public class ActionSupport {

    public static String getNameOrEmpty(Action action) {
        Object name = action.getValue(Action.NAME);
        return name == null ? "" : name.toString();
    }
}
