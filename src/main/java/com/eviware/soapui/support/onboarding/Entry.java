/*
 * Holds one component, fixed at construction, that tour code looks up and acts on.
 */
package com.eviware.soapui.support.onboarding;

import java.awt.Component;

/**
 * A component registered for the tour.
 */
public class Entry {
    private final Component component;

    public Entry(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
