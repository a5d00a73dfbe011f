/*
 * Builds the component with initialize on the first get and returns the same instance afterwards.
 */
package com.welvitro.ready.util.ui;

import java.awt.Component;

/**
 * A component created on first use.
 */
public abstract class LazyInitializationComponent {
    private Component component;

    protected abstract Component initialize();

    /**
     * synchronized, so two threads calling first still get one component. A null from initialize
     * is not kept, so it is tried again on the next call.
     */
    public synchronized Component get() {
        if (component == null) {
            component = initialize();
        }
        return component;
    }
}
