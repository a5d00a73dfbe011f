/*
 * Base for registry actions: holds the name and description given at construction and derives the
 * id from the runtime class, so subclasses only have to implement perform.
 */
package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.ModelItemAction;

/**
 * An action whose id is its class's simple name.
 */
public abstract class AbstractSoapUIAction<T extends ModelItem> implements ModelItemAction<T> {
    private final String name;
    private final String description;

    protected AbstractSoapUIAction(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getId() {
        // The simple name has no package, so two action classes with the same simple name get the
        // same id and the one registered later replaces the other; an anonymous class gets an
        // empty id.
        return getClass().getSimpleName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
