package com.eviware.soapui.impl.rest;

/**
 * A REST request.
 */
public interface RestRequestInterface {

    enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }
}
