/*
 * Holds only the imported service, so refactor can be applied to any number of existing services.
 * Steps run in a fixed order. Imported endpoints are added first. Each imported resource is then
 * found or created by full path, its missing methods are copied in and its extra methods are
 * dropped. Last, resources whose full path was not imported are removed.
 */
package com.eviware.soapui.impl.rest.refactoring.definition.model.project;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Makes a service follow an updated definition, given as the service imported from it: resources
 * are matched by full path and methods by HTTP method. Kept methods keep their requests; new
 * resources and methods come with the imported ones' parameters and requests; the rest is removed.
 */
public class RestRefactoringService {
    private final AbstractRestService newService;

    public RestRefactoringService(AbstractRestService newService) {
        this.newService = newService;
    }

    public AbstractRestService getNewService() {
        return newService;
    }

    public void refactor(AbstractRestService service) {
        for (String endpoint : newService.getEndpoints()) {
            // Endpoints are only added, never removed; how a repeated endpoint is handled is up to
            // addEndpoint.
            service.addEndpoint(endpoint);
        }
        for (RestResource newResource : newService.getOperationList()) {
            RestResource resource = service.getResourceByFullPath(newResource.getFullPath());
            if (resource == null) {
                resource = service.addNewResource(newResource.getName(), newResource.getFullPath());
                // Parameters are copied only into newly created resources; existing resources keep
                // their own.
                resource.getParameters().set(newResource.getParameters());
            }
            for (RestMethod newMethod : newResource.getRestMethodList()) {
                // Methods are matched by HTTP method name. With existing GET and POST and imported
                // GET and PUT, GET is kept with its requests, PUT is copied and POST is removed
                // below.
                if (findMethod(resource, newMethod.getMethod()) == null) {
                    copyMethod(resource, newMethod);
                }
            }
            Set<String> methods = newResource.getRestMethodList().stream().map(RestMethod::getMethod).collect(Collectors.toSet());
            // Iterates a snapshot because removeMethod changes the resource's method list.
            for (RestMethod method : List.copyOf(resource.getRestMethodList())) {
                if (!methods.contains(method.getMethod())) {
                    resource.removeMethod(method);
                }
            }
        }
        Set<String> paths = newService.getOperationList().stream().map(RestResource::getFullPath).collect(Collectors.toSet());
        for (RestResource resource : service.getOperationList()) {
            if (!paths.contains(resource.getFullPath())) {
                service.removeResource(resource);
            }
        }
    }

    /**
     * Returns the first method whose HTTP method name is exactly equal (case-sensitive), or null
     * if there is none.
     */
    private static RestMethod findMethod(RestResource resource, String httpMethod) {
        return resource.getRestMethodList().stream().filter(method -> method.getMethod().equals(httpMethod)).findFirst()
                .orElse(null);
    }

    private static void copyMethod(RestResource resource, RestMethod newMethod) {
        RestMethod method = resource.addNewMethod(newMethod.getName(), newMethod.getMethod());
        // The new method takes the imported method's media type and parameters, plus one request
        // per imported request whose config replaces the new request's.
        method.getConfig().setMediaType(newMethod.getConfig().getMediaType());
        method.getParameters().set(newMethod.getParameters());
        for (RestRequest newRequest : newMethod.getRequestList()) {
            RestRequest request = method.addNewRequest(newRequest.getName());
            request.getConfig().set(newRequest.getConfig());
        }
    }
}
