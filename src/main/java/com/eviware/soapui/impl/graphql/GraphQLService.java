/*
 * Represents a GraphQL API in a project: its operation groups, built from the config's group
 * elements, and a definition context that loads the schema from the config's definition URL.
 * Operations belong to groups, so the service's operation list is assembled from the groups on
 * each call. The context is created lazily and released together with the service.
 */
package com.eviware.soapui.impl.graphql;

import com.eviware.soapui.config.GraphQLOperationGroupConfig;
import com.eviware.soapui.config.GraphQLServiceConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.graphql.support.GraphQLDefinitionContext;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A GraphQL API: its schema, kept in the project file, and an operation group for each root type
 * (query, mutation) holding the root fields that requests were added for.
 */
public class GraphQLService extends AbstractInterface<GraphQLServiceConfig, GraphQLOperation> {
    public static final String TYPE = "graphql";

    private final List<GraphQLOperationGroup> groups = new ArrayList<>();
    /**
     * This stays null until getDefinitionContext is first called.
     */
    private GraphQLDefinitionContext definitionContext;

    public GraphQLService(WsdlProject project, GraphQLServiceConfig config) {
        super(config, project, "/graphQL_logo.png");
        for (GraphQLOperationGroupConfig groupConfig : config.getOperationGroupList()) {
            groups.add(new GraphQLOperationGroup(this, groupConfig));
        }
    }

    public static GraphQLServiceConfig createConfig(InterfaceConfig config, String name, String definitionUrl) {
        GraphQLServiceConfig serviceConfig = (GraphQLServiceConfig) config.changeType(GraphQLServiceConfig.type);
        serviceConfig.setType(TYPE);
        serviceConfig.setName(name);
        serviceConfig.setDefinitionUrl(definitionUrl);
        return serviceConfig;
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public synchronized GraphQLDefinitionContext getDefinitionContext() {
        if (definitionContext == null) {
            definitionContext = new GraphQLDefinitionContext(getConfig().getDefinitionUrl(), this);
        }
        return definitionContext;
    }

    public List<GraphQLOperationGroup> getOperationGroupList() {
        return Collections.unmodifiableList(groups);
    }

    /**
     * The group of the type ("QUERY", "MUTATION"), null when the schema has no such root type.
     */
    public GraphQLOperationGroup getOperationGroup(String type) {
        // Types are compared as the config enum's strings, such as "QUERY" or "MUTATION", and the
        // first group that matches is returned.
        return groups.stream().filter(group -> type.equals(group.getType())).findFirst().orElse(null);
    }

    @Override
    public List<GraphQLOperation> getOperationList() {
        // Each call builds a fresh list, with groups in config order and each group's operations
        // in their own order. Changes to this list do not reach the groups.
        List<GraphQLOperation> operations = new ArrayList<>();
        groups.forEach(group -> operations.addAll(group.getOperationList()));
        return operations;
    }

    @Override
    public void release() {
        // A context that was never created is not created here just to be released.
        if (definitionContext != null) {
            definitionContext.release();
        }
        super.release();
    }
}
