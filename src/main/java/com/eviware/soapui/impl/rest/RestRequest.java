/*
 * Ties a request's stored settings to its REST method. The HTTP method and path come from that
 * method and its resource, while the request keeps its own parameter element.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;

/**
 * A request of a REST method: its own parameter values, headers and body. A method that has been
 * removed leaves it with no path and GET.
 */
public class RestRequest extends AbstractHttpRequest<RestRequestConfig> implements RestRequestInterface {
    private final RestMethod restMethod;

    public RestRequest(RestMethod restMethod, RestRequestConfig config) {
        this(restMethod, config, restMethod);
    }

    /**
     * Lets a subclass give a different model parent. The restMethod may be null, which the getters
     * below handle.
     */
    protected RestRequest(RestMethod restMethod, RestRequestConfig config, ModelItem parent) {
        super(config, parent, "/rest_request.svg");
        this.restMethod = restMethod;
    }

    @Override
    public RestMethod getRestMethod() {
        return restMethod;
    }

    @Override
    public RestResource getOperation() {
        return restMethod == null ? null : restMethod.getResource();
    }

    @Override
    public String getMethod() {
        return restMethod == null ? "GET" : restMethod.getMethod();
    }

    @Override
    public String getPath() {
        // The resource's full path, e.g. "/books/{id}". It is read afresh on each call, so changes
        // to resource paths show.
        return restMethod == null ? "" : restMethod.getResource().getFullPath();
    }

    @Override
    public RestParametersConfig getParameters() {
        // Creates the element on the first read.
        return getConfig().getParameters() != null ? getConfig().getParameters() : getConfig().addNewParameters();
    }
}
