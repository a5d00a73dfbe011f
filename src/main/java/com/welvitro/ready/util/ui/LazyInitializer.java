/*
 * Keeps a panel's lazily created components in a list, in the order they were added.
 */
package com.welvitro.ready.util.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The lazily created components of a panel.
 */
public class LazyInitializer {
    private final List<LazyInitializationComponent> components = new ArrayList<>();

    public void add(LazyInitializationComponent component) {
        components.add(component);
    }
}
