/*
 * Holds a GraphQL schema as one part of schema definition language text and parses it when asked.
 */
package com.eviware.soapui.impl.graphql.support;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.support.definition.support.AbstractInterfaceDefinition;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;

import graphql.schema.idl.TypeDefinitionRegistry;

import java.util.Map;

/**
 * A GraphQL schema: one document of schema definition language.
 */
public class GraphQLInterfaceDefinition extends AbstractInterfaceDefinition<GraphQLService> {

    public GraphQLInterfaceDefinition(String url, Map<String, String> parts) {
        super(url, parts);
    }

    /**
     * The schema parsed anew, so that callers may change what they get.
     */
    public TypeDefinitionRegistry getGraphQLDefinition() throws InvalidDefinitionException {
        // Each call parses the root content again, so a schema that does not parse throws
        // InvalidDefinitionException on every call.
        return GraphQLUtils.getGraphQLDefinition(getRootContent());
    }
}
