package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Actions by id, and groups of action ids that make up the menus of model items. A group entry
 * {@link #SEPARATOR} separates its actions.
 */
public class SoapUIActionRegistry {
    public static final String SEPARATOR = "-";

    private final Map<String, SoapUIAction<?>> actions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> actionGroups = new ConcurrentHashMap<>();

    public void addAction(SoapUIAction<?> action) {
        actions.put(action.getId(), action);
    }

    @SuppressWarnings("unchecked")
    public <T extends ModelItem> SoapUIAction<T> getAction(String id) {
        SoapUIAction<?> action = actions.get(id);
        if (action == null) {
            throw new IllegalArgumentException("No action [" + id + "]");
        }
        return (SoapUIAction<T>) action;
    }

    public void addActionGroup(String groupId, String... actionIds) {
        actionGroups.put(groupId, List.of(actionIds));
    }

    /**
     * Null for an unknown group.
     */
    public List<String> getActionGroup(String groupId) {
        return actionGroups.get(groupId);
    }
}
