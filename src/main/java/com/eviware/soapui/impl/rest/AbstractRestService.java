/*
 * Holds a REST service's tree of resources both as model objects and as config elements, and keeps
 * the two in step. The constructor wraps the stored top-level resources, and each of those wraps
 * its own children and methods. Adding and removing change the list and the config at the same
 * index and fire an interface event. Lookups walk the whole tree, parents before children.
 * Subclasses supply the definition handling that resolve uses to find a missing definition file.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.RestResourceConfig;
import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.resolver.ResolveContext;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A REST API: its resources, their methods and requests. Resources at any depth are its
 * operations.
 */
public abstract class AbstractRestService extends AbstractInterface<RestServiceConfig, RestResource> {
    public static final String TYPE = "rest_ex";

    private final List<RestResource> resources = new ArrayList<>();

    protected AbstractRestService(WsdlProject project, RestServiceConfig config) {
        super(config, project, "/rest_api.png");
        // Wrapped in stored order, so list index i matches config resource i; removeResource
        // relies on this.
        for (RestResourceConfig resourceConfig : config.getResourceList()) {
            resources.add(new RestResource(this, null, resourceConfig));
        }
    }

    /**
     * Makes the interface element a REST service element with the name.
     */
    public static RestServiceConfig createConfig(InterfaceConfig config, String name) {
        // changeType gives a new XmlBeans object of the REST type for the element; the returned
        // object is the one to fill and use.
        RestServiceConfig serviceConfig = (RestServiceConfig) config.changeType(RestServiceConfig.type);
        serviceConfig.setType(TYPE);
        serviceConfig.setName(name);
        return serviceConfig;
    }

    @Override
    public abstract AbstractDefinitionContext getDefinitionContext();

    public abstract void setDefinitionContext(AbstractDefinitionContext definitionContext);

    public abstract String getDefinition();

    public abstract void setDefinition(String url, boolean updateCache) throws Exception;

    public abstract void setDefinitionUrl(String url);

    /**
     * A service made in the program rather than imported has no definition URL.
     */
    public boolean isGenerated() {
        return !StringUtils.hasContent(getConfig().getDefinitionUrl());
    }

    public List<RestResource> getResourceList() {
        // A read-only view, so later adds and removes show through it.
        return Collections.unmodifiableList(resources);
    }

    /**
     * All resources, each followed by its children.
     */
    @Override
    public List<RestResource> getOperationList() {
        // Rebuilt on each call, in preorder: top-level A with children A1 and A2, then B, gives A,
        // A1, A2, B.
        List<RestResource> all = new ArrayList<>();
        resources.forEach(resource -> resource.collectResources(all));
        return all;
    }

    public RestResource getResourceByFullPath(String fullPath) {
        // Walks the whole tree and returns the first exact match in that order, or null; "/books/"
        // does not match "/books".
        return getOperationList().stream().filter(resource -> resource.getFullPath().equals(fullPath)).findFirst()
                .orElse(null);
    }

    public RestResource addNewResource(String name, String path) {
        RestResourceConfig resourceConfig = getConfig().addNewResource();
        resourceConfig.setName(name);
        resourceConfig.setPath(path);
        // Wrapped only after the config element is filled, and listeners are told last, so they
        // see a complete resource.
        RestResource resource = new RestResource(this, null, resourceConfig);
        resources.add(resource);
        fireInterfaceEvent(listener -> listener.operationAdded(resource));
        return resource;
    }

    /**
     * Removes a resource of any depth with its children.
     */
    public void removeResource(RestResource resource) {
        // A child lives in its parent's lists, not in this service's, so the parent removes it.
        if (resource.getParentResource() != null) {
            resource.getParentResource().removeChildResource(resource);
            return;
        }
        int index = resources.indexOf(resource);
        // An unknown resource is ignored. Listeners are told before the config element is removed.
        if (index >= 0) {
            resources.remove(index);
            fireInterfaceEvent(listener -> listener.operationRemoved(resource));
            getConfig().removeResource(index);
        }
    }

    public void resolve(ResolveContext<?> context) {
    }

    /**
     * Asks the context for a replacement when the definition is a file that does not exist.
     */
    protected void resolve(ResolveContext<?> context, String description, String selectTitle, String filter,
            String extension) {
        String definition = getDefinition();
        // Empty definitions, and any starting with http (which includes https), are never checked.
        if (!StringUtils.hasContent(definition) || definition.startsWith("http")) {
            return;
        }
        // A "file:" URI is turned into a path through URI; anything else is taken as a plain path,
        // possibly relative.
        File file = definition.startsWith("file:") ? new File(URI.create(definition)) : new File(definition);
        if (!file.exists()) {
            context.addPathToResolve(new ResolveContext.PathToResolve(this, description, definition, selectTitle,
                    filter, extension));
        }
    }
}
