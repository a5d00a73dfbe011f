/*
 * Models an API of a project. Its operations come from getOperationList, and the default count,
 * index and name lookups are all built on that list. Endpoints can be listed, added and removed,
 * and listeners are told of changes within the API.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.impl.support.DefinitionContext;
import com.eviware.soapui.model.ModelItem;

import java.util.List;

/**
 * An API of a project: the operations of one definition, and the endpoints its requests go to.
 */
public interface Interface<T extends Operation> extends ModelItem {
    String ENDPOINT_PROPERTY = Interface.class.getName() + "@endpoints";

    /**
     * The kind of API, such as "rest_ex", "wsdl" or "graphql".
     */
    String getInterfaceType();

    List<T> getOperationList();

    default int getOperationCount() {
        return getOperationList().size();
    }

    /**
     * An index outside 0 to count minus one throws from List.get.
     */
    default T getOperationAt(int index) {
        return getOperationList().get(index);
    }

    /**
     * Null when the API has no operation of the name.
     */
    default T getOperationByName(String name) {
        // Names are compared with equals, so matching is case-sensitive. When names repeat, the
        // first operation in list order wins.
        return getOperationList().stream().filter(operation -> operation.getName().equals(name)).findFirst().orElse(null);
    }

    String[] getEndpoints();

    void addEndpoint(String endpoint);

    void removeEndpoint(String endpoint);

    DefinitionContext<?> getDefinitionContext();

    String getTechnicalId();

    void addInterfaceListener(InterfaceListener listener);

    void removeInterfaceListener(InterfaceListener listener);
}
