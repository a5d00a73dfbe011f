/*
 * Holds the GraphQLOperations of one root type of a service's schema, each stored as an operation
 * element of the group config. The group's type, read from its config, tells queries from
 * mutations, and the service finds a group by that type. Operations are created on demand by
 * getOrAddOperation, and every addition or removal is reported through the service's interface
 * listeners.
 */
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.config.GraphQLOperationConfig;
import com.eviware.soapui.config.GraphQLOperationGroupConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The operations of one root type of a service's schema: its queries or its mutations.
 */
public class GraphQLOperationGroup extends AbstractWsdlModelItem<GraphQLOperationGroupConfig> {
    private final GraphQLService service;
    /**
     * The list stays aligned with the config's operation elements, so a position here is the same
     * position there.
     */
    private final List<GraphQLOperation> operations = new ArrayList<>();

    public GraphQLOperationGroup(GraphQLService service, GraphQLOperationGroupConfig config) {
        super(config, service, "/rest_resource.svg");
        this.service = service;
        for (GraphQLOperationConfig operationConfig : config.getOperationList()) {
            operations.add(new GraphQLOperation(this, operationConfig));
        }
    }

    public GraphQLService getService() {
        return service;
    }

    /**
     * "QUERY", "MUTATION" or "SUBSCRIPTION".
     */
    public String getType() {
        // A group whose config has no type yields null, so no lookup by type matches it.
        return getConfig().getType() == null ? null : getConfig().getType().toString();
    }

    public List<GraphQLOperation> getOperationList() {
        return Collections.unmodifiableList(operations);
    }

    /**
     * The operation of the root field, added when there is none.
     */
    public GraphQLOperation getOrAddOperation(String fieldName) {
        // Names are compared exactly, so "user" and "User" become two separate operations.
        for (GraphQLOperation operation : operations) {
            if (fieldName.equals(operation.getName())) {
                return operation;
            }
        }
        GraphQLOperationConfig operationConfig = getConfig().addNewOperation();
        operationConfig.setName(fieldName);
        GraphQLOperation operation = new GraphQLOperation(this, operationConfig);
        operations.add(operation);
        service.fireInterfaceEvent(listener -> listener.operationAdded(operation));
        return operation;
    }

    public void removeOperation(GraphQLOperation operation) {
        int index = operations.indexOf(operation);
        // An operation that is not in this group is ignored.
        if (index >= 0) {
            operations.remove(index);
            service.fireInterfaceEvent(listener -> listener.operationRemoved(operation));
            getConfig().removeOperation(index);
        }
    }
}
