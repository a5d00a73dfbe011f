/*
 * The two keys are built from this interface's class name and name the response and endpoint
 * properties. submit takes a SubmitContext and may throw any exception.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

/**
 * A request to an operation. Submitting sends it on the transport its endpoint names and keeps the
 * response.
 */
public interface Request extends ModelItem {
    String RESPONSE_PROPERTY = Request.class.getName() + "@response";
    String ENDPOINT_PROPERTY = Request.class.getName() + "@endpoint";

    Operation getOperation();

    String getEndpoint();

    void setEndpoint(String endpoint);

    String getRequestContent();

    Response getResponse();

    Response submit(SubmitContext context) throws Exception;
}
