/*
 * Stores listeners by listener type, in lists that are safe to read while others add to them.
 * getListeners returns an immutable snapshot cast to the type, or an empty list for a type that
 * has none.
 */
package com.welvitro.ready.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that every new model item of a kind gets, by listener type.
 */
public class ListenerRegistry {
    private final Map<Class<?>, List<Object>> listeners = new ConcurrentHashMap<>();

    public <T> void addListener(Class<T> type, T listener) {
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public <T> List<T> getListeners(Class<T> type) {
        return listeners.getOrDefault(type, List.of()).stream().map(type::cast).toList();
    }
}
