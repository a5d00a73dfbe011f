/*
 * A service action that adds a request for a root field of one root type, which the subclass picks
 * through a type string and a sample builder. perform loads the schema registry, finds the group
 * and the root type definition, and asks the user for a field. It then gets or adds that field's
 * operation and opens a new request whose content the sample builder writes from the registry and
 * the field name.
 */
package com.eviware.soapui.impl.graphql.actions.service;

import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

import graphql.language.FieldDefinition;
import graphql.language.ObjectTypeDefinition;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.Locale;
import java.util.function.BiFunction;

/**
 * Asks for a root field of one root type of the service's schema and adds a request with a sample
 * operation for it to the field's operation, which is added when it is new.
 */
public abstract class AbstractAddNewGraphQLRequestToServiceAction extends AbstractSoapUIAction<GraphQLService> {
    private final String type;
    private final BiFunction<TypeDefinitionRegistry, String, String> sampleBuilder;

    protected AbstractAddNewGraphQLRequestToServiceAction(String name, String description, String type,
            BiFunction<TypeDefinitionRegistry, String, String> sampleBuilder) {
        super(name, description);
        this.type = type;
        this.sampleBuilder = sampleBuilder;
    }

    @Override
    public void perform(GraphQLService service, Object param) {
        TypeDefinitionRegistry registry = GraphQLUtils.getTypeDefinitionRegistry(service);
        GraphQLOperationGroup group = service.getOperationGroup(type);
        // The group type "QUERY" becomes "query", the form used to look up the root type in the
        // registry and in the messages.
        String kind = type.toLowerCase(Locale.ROOT);
        // A missing schema, a missing group or a root type that is not an object type all lead to
        // the same error message, and nothing is added.
        if (registry == null || group == null
                || !(GraphQLUtils.getOperationsDefinition(registry, kind) instanceof ObjectTypeDefinition root)) {
            UISupport.showErrorMessage("The schema of [" + service.getName() + "] has no " + kind + " type");
            return;
        }
        Object field = UISupport.prompt("Select the " + kind + " field", getName(),
                root.getFieldDefinitions().stream().map(FieldDefinition::getName).toArray());
        // If no field was chosen, nothing is added.
        if (field != null) {
            GraphQLOperation operation = group.getOrAddOperation(field.toString());
            // The request is named from "Request" and the operation's existing requests, and it
            // opens in the desktop right away.
            ApplicationEnvironment.getDesktop().showDesktopPanel(operation.addNewRequest(
                    ModelItemNames.createName("Request", operation.getRequestList()), sampleBuilder.apply(registry, field.toString())));
        }
    }
}
