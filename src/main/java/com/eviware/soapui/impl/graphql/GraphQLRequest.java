/*
 * Wraps a stored GraphQL request, whose content is the operation document, together with the
 * GraphQLOperation it targets. The operation supplies the request's type, and the HTTP method is
 * always POST.
 */
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.config.GraphQLRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;

/**
 * A GraphQL request: its content is the operation document, POSTed to the endpoint as the query
 * of a JSON body.
 */
public class GraphQLRequest extends AbstractHttpRequest<GraphQLRequestConfig> {
    private final GraphQLOperation operation;

    public GraphQLRequest(GraphQLOperation operation, GraphQLRequestConfig config) {
        this(operation, config, operation);
    }

    /**
     * The tree parent can be a different item from the operation, while getOperation still returns
     * the operation the request targets.
     */
    protected GraphQLRequest(GraphQLOperation operation, GraphQLRequestConfig config, ModelItem parent) {
        super(config, parent, "/gql-request.svg");
        this.operation = operation;
    }

    @Override
    public GraphQLOperation getOperation() {
        return operation;
    }

    public String getType() {
        return operation.getType();
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
