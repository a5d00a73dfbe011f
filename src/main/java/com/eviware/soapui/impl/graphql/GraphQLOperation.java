/*
 * Models one root field of a GraphQL schema as an operation holding GraphQLRequests, each backed
 * by a request element of the operation's config. Its service and its type both come from its
 * GraphQLOperationGroup. Adding or removing a request keeps the request list, the config and the
 * service's listeners in step.
 */
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.config.GraphQLOperationConfig;
import com.eviware.soapui.config.GraphQLRequestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A root field of the schema, named after it, with the requests made to it.
 */
public class GraphQLOperation extends AbstractWsdlModelItem<GraphQLOperationConfig> implements Operation {
    private final GraphQLOperationGroup group;
    /**
     * Position i here is always the config's request element i. The constructor reads the elements
     * in order, and the add and remove methods change both lists at the same position.
     */
    private final List<GraphQLRequest> requests = new ArrayList<>();

    public GraphQLOperation(GraphQLOperationGroup group, GraphQLOperationConfig config) {
        super(config, group, "/rest_method.svg");
        this.group = group;
        for (GraphQLRequestConfig requestConfig : config.getRequestList()) {
            requests.add(new GraphQLRequest(this, requestConfig));
        }
    }

    @Override
    public GraphQLService getInterface() {
        return group.getService();
    }

    public GraphQLOperationGroup getOperationGroup() {
        return group;
    }

    public String getType() {
        return group.getType();
    }

    @Override
    public List<GraphQLRequest> getRequestList() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * A request to the service's first endpoint with the operation document as its content.
     */
    public GraphQLRequest addNewRequest(String name, String content) {
        GraphQLRequestConfig requestConfig = getConfig().addNewRequest();
        requestConfig.setName(name);
        requestConfig.setRequest(content);
        String[] endpoints = getInterface().getEndpoints();
        // If the service has no endpoint, the request is stored without one.
        if (endpoints.length > 0) {
            requestConfig.setEndpoint(endpoints[0]);
        }
        GraphQLRequest request = new GraphQLRequest(this, requestConfig);
        requests.add(request);
        getInterface().fireInterfaceEvent(listener -> listener.requestAdded(request));
        return request;
    }

    public void removeRequest(GraphQLRequest request) {
        int index = requests.indexOf(request);
        if (index >= 0) {
            // The config element is removed at the same index, which relies on the two lists
            // staying aligned. Listeners hear of the removal before the element is removed.
            requests.remove(index);
            getInterface().fireInterfaceEvent(listener -> listener.requestRemoved(request));
            getConfig().removeRequest(index);
        }
    }
}
