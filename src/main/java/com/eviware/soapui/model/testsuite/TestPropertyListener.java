/*
 * Holds one callback for each kind of property change; none has a default, so every implementation
 * must handle all five.
 */
package com.eviware.soapui.model.testsuite;

/**
 * Hears of changes to the properties of a property holder.
 */
public interface TestPropertyListener {

    void propertyAdded(String name);

    void propertyRemoved(String name);

    void propertyRenamed(String oldName, String newName);

    void propertyValueChanged(String name, String oldValue, String newValue);

    /**
     * The indexes are positions in the holder's property order.
     */
    void propertyMoved(String name, int oldIndex, int newIndex);
}
