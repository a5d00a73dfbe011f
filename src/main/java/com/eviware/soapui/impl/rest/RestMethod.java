/*
 * Wraps one method element of a resource and the requests stored under it, keeping the request
 * list in the same order as the config. A new request is seeded from the service's first endpoint,
 * the method's media type, and the parameters of every resource on the path plus the method's own.
 * The request starts with a copy of all of these.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestMethodConfig;
import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP method of a resource, with its parameters and the requests made with it.
 */
public class RestMethod extends AbstractWsdlModelItem<RestMethodConfig> {
    private final RestResource resource;
    private final List<RestRequest> requests = new ArrayList<>();

    public RestMethod(RestResource resource, RestMethodConfig config) {
        super(config, resource, "/rest_method.svg");
        this.resource = resource;
        // Wrapped in stored order, so index i here is config request i; removeRequest depends on
        // this.
        for (RestRequestConfig requestConfig : config.getRequestList()) {
            requests.add(new RestRequest(this, requestConfig));
        }
    }

    public RestResource getResource() {
        return resource;
    }

    public AbstractRestService getInterface() {
        return resource.getService();
    }

    /**
     * The HTTP method, GET when none is set.
     */
    public String getMethod() {
        return getConfig().getMethod() == null ? "GET" : getConfig().getMethod();
    }

    public RestParametersConfig getParameters() {
        // Creates the parameters element on the first read, so a read can change the config.
        return getConfig().getParameters() != null ? getConfig().getParameters() : getConfig().addNewParameters();
    }

    public List<RestRequest> getRequestList() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * A request to the service's first endpoint, with the media type of the method and the
     * parameters of its resources and of the method itself.
     */
    public RestRequest addNewRequest(String name) {
        RestRequestConfig requestConfig = getConfig().addNewRequest();
        requestConfig.setName(name);
        // The element is filled before it is wrapped, so RestRequest sees the seeded values.
        initRequestConfig(requestConfig);
        RestRequest request = new RestRequest(this, requestConfig);
        requests.add(request);
        getInterface().fireInterfaceEvent(listener -> listener.requestAdded(request));
        return request;
    }

    public void removeRequest(RestRequest request) {
        int index = requests.indexOf(request);
        if (index >= 0) {
            requests.remove(index);
            getInterface().fireInterfaceEvent(listener -> listener.requestRemoved(request));
            getConfig().removeRequest(index);
        }
    }

    private void initRequestConfig(RestRequestConfig requestConfig) {
        String[] endpoints = getInterface().getEndpoints();
        // With no endpoints, the request gets no endpoint.
        if (endpoints.length > 0) {
            requestConfig.setEndpoint(endpoints[0]);
        }
        if (getConfig().getMediaType() != null) {
            requestConfig.setMediaType(getConfig().getMediaType());
        }
        List<RestParametersConfig> sources = new ArrayList<>();
        // Walking up from this resource and inserting at the front puts the root first. For /books
        // then {id}, the order is books, then {id}, then the method's own parameters.
        for (RestResource r = resource; r != null; r = r.getParentResource()) {
            // getParameters creates an empty element on any resource that lacks one, so seeding
            // can add elements to resources.
            sources.add(0, r.getParameters());
        }
        sources.add(getParameters());
        RestParametersConfig parameters = requestConfig.addNewParameters();
        for (RestParametersConfig source : sources) {
            for (RestParameterConfig parameter : source.getParameterList()) {
                // set copies the parameter's content into the new element, so later edits to a
                // resource or method don't reach this request. A name present at two levels is
                // copied twice.
                parameters.addNewParameter().set(parameter);
            }
        }
    }
}
