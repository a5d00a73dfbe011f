/*
 * Dispatches each RequestFilter hook to typed no-op hooks that a subclass overrides for the
 * requests it cares about. After a send, the order is the reverse of before: the type-specific
 * after hook runs first and the AbstractHttpRequest after hook runs last. Types are tested in the
 * order Wsdl, Rest, then Http, so a request matching several gets only the first typed hook. A
 * request matching none of them gets no typed call.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.support.http.HttpRequestInterface;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.SubmitContext;

/**
 * A filter with a hook for each kind of request: every HTTP request goes to the AbstractHttpRequest
 * hook first, then a SOAP request to the Wsdl hook, a REST request to the Rest hook and another plain
 * HTTP request to the Http hook.
 */
public abstract class AbstractRequestFilter implements RequestFilter {

    @Override
    public void filterRequest(SubmitContext context, Request request) {
        if (request instanceof AbstractHttpRequest<?> httpRequest) {
            filterAbstractHttpRequest(context, httpRequest);
        }
        // This check is independent of the one above, so a WsdlRequest that is also an
        // AbstractHttpRequest gets both hooks, in that order.
        if (request instanceof WsdlRequest wsdlRequest) {
            filterWsdlRequest(context, wsdlRequest);
        } else if (request instanceof RestRequestInterface restRequest) {
            filterRestRequest(context, restRequest);
        } else if (request instanceof HttpRequestInterface<?> httpRequest) {
            filterHttpRequest(context, httpRequest);
        }
    }

    @Override
    public void afterRequest(SubmitContext context, Request request) {
        if (request instanceof WsdlRequest wsdlRequest) {
            afterWsdlRequest(context, wsdlRequest);
        } else if (request instanceof RestRequestInterface restRequest) {
            afterRestRequest(context, restRequest);
        } else if (request instanceof HttpRequestInterface<?> httpRequest) {
            afterHttpRequest(context, httpRequest);
        }
        // This runs last so that the shared HTTP cleanup follows the type-specific one, mirroring
        // the order before the send.
        if (request instanceof AbstractHttpRequest<?> httpRequest) {
            afterAbstractHttpRequest(context, httpRequest);
        }
    }

    /**
     * The hook that AuthProfileRequestFilter, EndpointRequestFilter and GraphQLRequestFilter
     * override, so their work applies to SOAP, REST and plain HTTP requests alike.
     */
    public void filterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> request) {
    }

    public void afterAbstractHttpRequest(SubmitContext context, AbstractHttpRequest<?> request) {
    }

    public void filterHttpRequest(SubmitContext context, HttpRequestInterface<?> request) {
    }

    public void afterHttpRequest(SubmitContext context, HttpRequestInterface<?> request) {
    }

    public void filterWsdlRequest(SubmitContext context, WsdlRequest request) {
    }

    public void afterWsdlRequest(SubmitContext context, WsdlRequest request) {
    }

    public void filterRestRequest(SubmitContext context, RestRequestInterface request) {
    }

    public void afterRestRequest(SubmitContext context, RestRequestInterface request) {
    }
}
