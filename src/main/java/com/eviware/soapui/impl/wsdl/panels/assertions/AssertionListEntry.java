/*
 * Holds an assertion type's id, display name and description without change. The id is what adding
 * an assertion uses, and toString gives the "name - description" text shown in the choice list.
 */
package com.eviware.soapui.impl.wsdl.panels.assertions;

/**
 * How an assertion type is offered when adding an assertion.
 */
public class AssertionListEntry {
    private final String typeId;
    private final String name;
    private final String description;

    public AssertionListEntry(String typeId, String name, String description) {
        this.typeId = typeId;
        this.name = name;
        this.description = description;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name + " - " + description;
    }
}
