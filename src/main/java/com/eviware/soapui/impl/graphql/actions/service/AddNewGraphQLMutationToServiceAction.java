/*
 * Sets up the add-request action for the mutation root type: its group type is MUTATION, and the
 * request content comes from GraphQLQueryExampleBuilder's formatted mutation sample.
 */
package com.eviware.soapui.impl.graphql.actions.service;

import com.eviware.soapui.config.GraphQLOperationGroupEnumConfig;
import com.eviware.soapui.impl.graphql.utils.GraphQLQueryExampleBuilder;

public class AddNewGraphQLMutationToServiceAction extends AbstractAddNewGraphQLRequestToServiceAction {

    public AddNewGraphQLMutationToServiceAction() {
        super("New Mutation", "Adds a mutation request for a field of the schema's mutation type",
                GraphQLOperationGroupEnumConfig.MUTATION.toString(), GraphQLQueryExampleBuilder::buildFormattedMutationSample);
    }
}
