/*
 * Every default method derives from getPropertyList, so an implementation supplies only that list.
 */
package com.eviware.soapui.model.testsuite;

import java.util.List;

/**
 * An item with named properties, in their order.
 */
public interface TestPropertyHolder {

    List<TestProperty> getPropertyList();

    default int getPropertyCount() {
        return getPropertyList().size();
    }

    default TestProperty getPropertyAt(int index) {
        // An index outside zero to count minus one throws IndexOutOfBoundsException from List.get.
        return getPropertyList().get(index);
    }

    /**
     * Null when the holder has no property of the name.
     */
    default TestProperty getProperty(String name) {
        for (TestProperty property : getPropertyList()) {
            // This is a case-sensitive exact match; with duplicate names, the first in list order
            // wins.
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
