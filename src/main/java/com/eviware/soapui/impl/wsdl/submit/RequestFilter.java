/*
 * Both hooks get the same submit context, which is how the filters reach the state of the send,
 * such as the HTTP method they change.
 */
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.SubmitContext;

/**
 * Takes part in sending a request: before it is sent, and afterwards (in reverse order of
 * registration), however the send ended.
 */
public interface RequestFilter {

    void filterRequest(SubmitContext context, Request request);

    void afterRequest(SubmitContext context, Request request);
}
