/*
 * A project lists its APIs. The count and index lookups are built on getInterfaceList by default,
 * while the name lookup is left to each implementation.
 */
package com.eviware.soapui.model.project;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;

import java.util.List;

public interface Project extends ModelItem {

    List<? extends Interface<?>> getInterfaceList();

    /**
     * Null when the project has no API of the name.
     */
    Interface<?> getInterfaceByName(String name);

    default int getInterfaceCount() {
        return getInterfaceList().size();
    }

    default Interface<?> getInterfaceAt(int index) {
        // An index outside 0 to count minus one throws from List.get.
        return getInterfaceList().get(index);
    }
}
