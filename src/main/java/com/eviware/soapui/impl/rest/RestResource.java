/*
 * Builds the tree of resources. At construction, each resource wraps its stored child resources
 * and methods, recursively, and keeps its lists at the same index as the config lists. Every add
 * and remove fires an event through the owning service, which also uses collectResources to
 * flatten the tree. getFullPath joins paths up the parent chain; requests and service lookups use
 * it.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestMethodConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestResourceConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path of a REST service with its methods; a child resource's path follows its parent's.
 */
public class RestResource extends AbstractWsdlModelItem<RestResourceConfig> implements Operation {
    /**
     * Name of the property change fired by setPath.
     */
    public static final String PATH_PROPERTY = RestResource.class.getName() + "@path";

    private final AbstractRestService service;
    private final RestResource parentResource;
    private final List<RestResource> childResources = new ArrayList<>();
    private final List<RestMethod> methods = new ArrayList<>();

    public RestResource(AbstractRestService service, RestResource parentResource, RestResourceConfig config) {
        // A top-level resource sits under the service in the model tree, and a child sits under
        // its parent.
        super(config, parentResource != null ? parentResource : service, "/rest_resource.svg");
        this.service = service;
        this.parentResource = parentResource;
        for (RestResourceConfig childConfig : config.getResourceList()) {
            childResources.add(new RestResource(service, this, childConfig));
        }
        for (RestMethodConfig methodConfig : config.getMethodList()) {
            methods.add(new RestMethod(this, methodConfig));
        }
    }

    @Override
    public AbstractRestService getInterface() {
        return service;
    }

    public AbstractRestService getService() {
        return service;
    }

    public RestResource getParentResource() {
        return parentResource;
    }

    public String getPath() {
        // An unset path reads as empty, which getFullPath treats as adding nothing.
        return getConfig().getPath() == null ? "" : getConfig().getPath();
    }

    public void setPath(String path) {
        // The old value is read before the write so listeners get both; an unset old path comes as
        // an empty string.
        String old = getPath();
        getConfig().setPath(path);
        notifyPropertyChanged(PATH_PROPERTY, old, path);
        service.fireInterfaceEvent(listener -> listener.operationUpdated(this));
    }

    /**
     * The parent's full path joined to this path with one slash, e.g. "/books" and "{id}" give
     * "/books/{id}".
     */
    public String getFullPath() {
        String parentPath = parentResource == null ? "" : parentResource.getFullPath();
        String path = getPath();
        // With no parent path, this resource's own path is returned untouched, with no slash
        // added.
        if (parentPath.isEmpty()) {
            return path;
        }
        if (path.isEmpty()) {
            return parentPath;
        }
        // All trailing slashes of the parent and all leading slashes of this path are removed,
        // then one slash joins them: "/books/" and "/{id}" give "/books/{id}".
        return parentPath.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    public RestParametersConfig getParameters() {
        return getConfig().getParameters() != null ? getConfig().getParameters() : getConfig().addNewParameters();
    }

    public List<RestResource> getChildResourceList() {
        return Collections.unmodifiableList(childResources);
    }

    public List<RestMethod> getRestMethodList() {
        return Collections.unmodifiableList(methods);
    }

    public RestMethod getRestMethodByName(String name) {
        // Returns the first method with that name, or null. The name must not be null, since
        // equals is called on it.
        return methods.stream().filter(method -> name.equals(method.getName())).findFirst().orElse(null);
    }

    @Override
    public List<RestRequest> getRequestList() {
        // A new list on each call: all requests of the first method, then those of the next.
        List<RestRequest> requests = new ArrayList<>();
        methods.forEach(method -> requests.addAll(method.getRequestList()));
        return requests;
    }

    public RestResource addNewChildResource(String name, String path) {
        RestResourceConfig childConfig = getConfig().addNewResource();
        childConfig.setName(name);
        childConfig.setPath(path);
        // Wrapped after the element is filled, so it starts with no methods or children.
        RestResource child = new RestResource(service, this, childConfig);
        childResources.add(child);
        service.fireInterfaceEvent(listener -> listener.operationAdded(child));
        return child;
    }

    void removeChildResource(RestResource child) {
        // Called from AbstractRestService.removeResource; the list and the config share the index.
        int index = childResources.indexOf(child);
        if (index >= 0) {
            childResources.remove(index);
            service.fireInterfaceEvent(listener -> listener.operationRemoved(child));
            getConfig().removeResource(index);
        }
    }

    public RestMethod addNewMethod(String name, String httpMethod) {
        RestMethodConfig methodConfig = getConfig().addNewMethod();
        methodConfig.setName(name);
        methodConfig.setMethod(httpMethod);
        RestMethod method = new RestMethod(this, methodConfig);
        methods.add(method);
        service.fireInterfaceEvent(listener -> listener.methodAdded(method));
        return method;
    }

    public void removeMethod(RestMethod method) {
        int index = methods.indexOf(method);
        if (index >= 0) {
            methods.remove(index);
            service.fireInterfaceEvent(listener -> listener.methodRemoved(method));
            getConfig().removeMethod(index);
        }
    }

    /**
     * Adds this resource before its children, recursively, giving the preorder that
     * getOperationList returns.
     */
    void collectResources(List<RestResource> all) {
        all.add(this);
        childResources.forEach(child -> child.collectResources(all));
    }
}
