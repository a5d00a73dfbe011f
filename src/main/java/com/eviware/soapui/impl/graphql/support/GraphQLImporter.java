/*
 * Imports a GraphQL API into a project. It loads the schema through a new
 * GraphQLDefinitionContext, then creates a GraphQLService whose config has a group for each root
 * type the schema defines. Finally it ties the context to the service and adds the endpoint. The
 * schema is loaded before the service exists, so a failed import adds nothing to the project.
 */
package com.eviware.soapui.impl.graphql.support;

import com.eviware.soapui.config.GraphQLOperationGroupConfig;
import com.eviware.soapui.config.GraphQLOperationGroupEnumConfig;
import com.eviware.soapui.config.GraphQLServiceConfig;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.utils.GraphQLUtils;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import graphql.schema.idl.TypeDefinitionRegistry;

import java.net.URI;
import java.util.Locale;

/**
 * Adds a GraphQL API to a project from a schema document or an endpoint: named after the URL's
 * last path segment, the URL as endpoint when it is an HTTP one, a group for the query and the
 * mutation root types that the schema has.
 */
public class GraphQLImporter {
    private final WsdlProject project;

    public GraphQLImporter(WsdlProject project) {
        this.project = project;
    }

    public GraphQLService importGraphQL(String url, String apiKey) throws InvalidDefinitionException {
        AbstractDefinitionContext.uncache(url, null);
        // No service exists yet, so the context starts without one and receives it through
        // setInterface once the service is made.
        GraphQLDefinitionContext context = new GraphQLDefinitionContext(url, null);
        context.setApiKey(apiKey);
        TypeDefinitionRegistry registry;
        try {
            registry = context.getInterfaceDefinition().getGraphQLDefinition();
        } catch (InvalidDefinitionException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to import [" + url + "]: " + e.getMessage(), e);
        }
        GraphQLService service = project.addNewInterface(config -> {
            GraphQLServiceConfig serviceConfig = GraphQLService.createConfig(config, nameOf(url), url);
            // Groups are put into the config before the service is constructed, because the
            // constructor builds its groups from the config.
            addGroup(serviceConfig, registry, GraphQLOperationGroupEnumConfig.QUERY, "Queries");
            addGroup(serviceConfig, registry, GraphQLOperationGroupEnumConfig.MUTATION, "Mutations");
            return new GraphQLService(project, serviceConfig);
        });
        context.setInterface(service);
        // This matches both http and https URLs. Any other URL is kept only as the definition URL.
        if (url.startsWith("http")) {
            service.addEndpoint(url);
        }
        return service;
    }

    private static void addGroup(GraphQLServiceConfig serviceConfig, TypeDefinitionRegistry registry,
            GraphQLOperationGroupEnumConfig.Enum type, String name) {
        if (GraphQLUtils.getOperationsDefinition(registry, type.toString().toLowerCase(Locale.ROOT)) != null) {
            GraphQLOperationGroupConfig groupConfig = serviceConfig.addNewOperationGroup();
            groupConfig.setName(name);
            groupConfig.setType(type);
        }
    }

    private static String nameOf(String url) {
        String path = URI.create(url.replace(" ", "%20")).getPath();
        String name = path == null ? "" : path.replaceAll("/+$", "").replaceAll(".*/", "").replaceAll("\\.[^.]*$", "");
        return name.isEmpty() ? "GraphQL" : name;
    }
}
