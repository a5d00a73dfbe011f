/*
 * Works only for GraphQL requests on methods that can carry a body, and replaces any entity
 * already set. A method without a body, such as GET, is left as it is.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.model.iface.SubmitContext;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends a GraphQL request's operation document, expanded, as the query of a JSON body.
 */
public class GraphQLRequestFilter extends AbstractRequestFilter {

    @Override
    public void filterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> request) {
        if (request instanceof GraphQLRequest
                && context.getProperty(HttpClientRequestTransport.HTTP_METHOD) instanceof HttpEntityEnclosingRequest method) {
            // Jackson escapes the text, so the content "{ a }" is sent as {"query":"{ a }"}. No
            // variables or operationName fields are added.
            String body = JsonNodeFactory.instance.objectNode().put("query", context.expand(request.getRequestContent())).toString();
            // APPLICATION_JSON carries the UTF-8 charset, which the entity also uses to encode the
            // body.
            method.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        }
    }
}
