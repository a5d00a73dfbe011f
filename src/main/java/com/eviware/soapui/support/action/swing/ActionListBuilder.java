/*
 * Turns the registry's action groups into Swing menus for one model item. buildActions finds the
 * group and wraps each registered action in a Swing Action bound to that item, and buildPopup lays
 * such a list out as a popup menu with separators. A RuntimeException thrown inside an action is
 * shown as an error dialog and does not reach the event loop.
 */
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.ModelItemAction;
import com.eviware.soapui.support.action.ActionRegistry;
import com.welvitro.ready.core.Registries;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

/**
 * Builds menus from the action groups of the registry; each action acts on the given model item.
 */
public class ActionListBuilder {

    /**
     * The group of a model item is named after its class, or the nearest superclass that has one,
     * followed by "Actions" (e.g. "WsdlProjectActions").
     */
    public static ActionList buildActions(ModelItem modelItem) {
        // The first class found with a group wins and the menu keeps its separators; the walk ends
        // after Object, so without any group the result is an empty list.
        for (Class<?> type = modelItem.getClass(); type != null; type = type.getSuperclass()) {
            String groupId = type.getSimpleName() + "Actions";
            if (Registries.getActionRegistry().getActionGroup(groupId) != null) {
                return buildActions(groupId, modelItem, true);
            }
        }
        return new ActionList();
    }

    /**
     * Without separators the group's separators are left out.
     */
    public static ActionList buildActions(String actionsId, ModelItem modelItem, boolean separators) {
        ActionRegistry registry = Registries.getActionRegistry();
        ActionList actions = new ActionList();
        List<String> group = registry.getActionGroup(actionsId);
        // An unknown group gives an empty list instead of failing.
        for (String id : group == null ? List.<String>of() : group) {
            if (!ActionRegistry.SEPARATOR.equals(id)) {
                // getAction throws IllegalArgumentException for an id the registry lacks, so one
                // missing action stops the whole menu from being built.
                actions.addAction(createSwingAction(registry.getAction(id), modelItem));
            } else if (separators) {
                actions.addSeparator();
            }
        }
        return actions;
    }

    private static Action createSwingAction(ModelItemAction<ModelItem> action, ModelItem target) {
        Action swingAction = new AbstractAction(action.getName()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Menu actions always get a null param.
                    action.perform(target, null);
                } catch (RuntimeException ex) {
                    // Only unchecked exceptions are caught and shown; an Error still propagates.
                    UISupport.showErrorMessage(ex);
                }
            }
        };
        // The description becomes the menu item's tooltip.
        swingAction.putValue(Action.SHORT_DESCRIPTION, action.getDescription());
        return swingAction;
    }

    public static JPopupMenu buildPopup(ActionList actions) {
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            if (action != null) {
                popup.add(action);
            } else {
                popup.addSeparator();
            }
        }
        return popup;
    }
}
