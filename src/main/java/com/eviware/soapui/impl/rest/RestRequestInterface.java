/*
 * Adds the REST method, the resource path and the parameter element to the HTTP request view. The
 * enum names the HTTP verbs, while a method itself is read as text.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.support.http.HttpRequestInterface;

public interface RestRequestInterface extends HttpRequestInterface<RestRequestConfig> {

    enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }

    RestMethod getRestMethod();

    /**
     * The full path of the method's resource, with its template parameters unexpanded.
     */
    String getPath();

    RestParametersConfig getParameters();
}
