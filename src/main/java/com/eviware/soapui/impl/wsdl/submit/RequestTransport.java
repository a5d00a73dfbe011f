/*
 * Declares the filter list operations together with the send and abort calls of a transport.
 * AbstractRequestTransport supplies the filter list, leaving sendRequest and abortRequest to each
 * transport.
 */
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;

/**
 * Sends requests of one kind of endpoint, running its filters around each send.
 */
public interface RequestTransport {

    void addRequestFilter(RequestFilter filter);

    void removeRequestFilter(RequestFilter filter);

    /**
     * Inserts the filter before refFilter, or at the end when refFilter is not registered.
     */
    void insertRequestFilter(RequestFilter filter, RequestFilter refFilter);

    void abortRequest(SubmitContext submitContext);

    /**
     * May throw any exception from the send, so callers have to handle the general Exception.
     */
    Response sendRequest(SubmitContext submitContext, Request request) throws Exception;
}
