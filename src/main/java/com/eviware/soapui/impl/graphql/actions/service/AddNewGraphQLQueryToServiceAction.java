/*
 * Sets up the add-request action for the query root type: its group type is QUERY, and the request
 * content comes from GraphQLQueryExampleBuilder's formatted query sample.
 */
package com.eviware.soapui.impl.graphql.actions.service;

import com.eviware.soapui.config.GraphQLOperationGroupEnumConfig;
import com.eviware.soapui.impl.graphql.utils.GraphQLQueryExampleBuilder;

public class AddNewGraphQLQueryToServiceAction extends AbstractAddNewGraphQLRequestToServiceAction {

    public AddNewGraphQLQueryToServiceAction() {
        super("New Query", "Adds a query request for a field of the schema's query type",
                GraphQLOperationGroupEnumConfig.QUERY.toString(), GraphQLQueryExampleBuilder::buildFormattedQuerySample);
    }
}
