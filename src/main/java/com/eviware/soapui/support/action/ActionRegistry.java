/*
 * Stores actions by their id and named groups of action ids; menu builders look up a group and
 * then resolve each id to its action. Both maps are concurrent, so registration and lookup may run
 * on different threads.
 */
package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Actions by id, and groups of action ids that make up the menus of model items. A group entry
 * {@link #SEPARATOR} separates its actions.
 */
public class ActionRegistry {
    public static final String SEPARATOR = "-";

    private final Map<String, ModelItemAction<?>> actions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> actionGroups = new ConcurrentHashMap<>();

    public void addAction(ModelItemAction<?> action) {
        // A second action with the same id replaces the first.
        actions.put(action.getId(), action);
    }

    @SuppressWarnings("unchecked")
    public <T extends ModelItem> ModelItemAction<T> getAction(String id) {
        ModelItemAction<?> action = actions.get(id);
        if (action == null) {
            throw new IllegalArgumentException("No action [" + id + "]");
        }
        // Unchecked: the caller chooses T, so an action bound to the wrong model item type fails
        // only when it runs.
        return (ModelItemAction<T>) action;
    }

    public void addActionGroup(String groupId, String... actionIds) {
        // List.of gives an unmodifiable list and throws on a null id; adding the same group id
        // again replaces the group.
        actionGroups.put(groupId, List.of(actionIds));
    }

    /**
     * Null for an unknown group.
     */
    public List<String> getActionGroup(String groupId) {
        return actionGroups.get(groupId);
    }
}
