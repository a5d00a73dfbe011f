/*
 * Loads the definition of a GraphQL service through a GraphQLClientLoader made for the URL and the
 * service. createDefinition turns the loaded text into a GraphQLInterfaceDefinition with a single
 * part.
 */
package com.eviware.soapui.impl.graphql.support;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;

import java.util.Map;

/**
 * Where a GraphQL schema comes from: the URL of a schema document or of an endpoint answering
 * introspection queries. The schema is kept as GraphQLUtils formats it, with its schema block.
 */
public class GraphQLDefinitionContext extends AbstractDefinitionContext<GraphQLService, GraphQLClientLoader, GraphQLInterfaceDefinition> {

    public GraphQLDefinitionContext(String url, GraphQLService service) {
        super(url, service);
    }

    @Override
    protected GraphQLInterfaceDefinition createDefinition(String url, Map<String, String> parts) {
        // Only the part loaded for the context URL is used. After formatting, it is stored under
        // that same URL as the definition's only part.
        return new GraphQLInterfaceDefinition(url, Map.of(url, GraphQLUtils.formatGraphQLSchema(parts.get(url))));
    }

    @Override
    protected String getDefinitionType() {
        return GraphQLService.TYPE;
    }

    @Override
    protected GraphQLClientLoader createLoader(String url) {
        return new GraphQLClientLoader(url, getInterface());
    }
}
