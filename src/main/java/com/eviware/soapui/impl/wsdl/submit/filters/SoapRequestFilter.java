/*
 * Turns a SOAP request into the body and headers of the HTTP method that the transport has already
 * put in the submit context. It runs as one of the transport's filters, after the method is made
 * and before it is sent. It reads the SOAP version from the operation's interface and the action
 * from the operation, and it sends the expanded envelope text as UTF-8.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.iface.SubmitContext;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a SOAP request's envelope, expanded, as the content type of its interface's SOAP version
 * with the operation's SOAP action: the SOAPAction header for SOAP 1.1, the action parameter of the
 * content type for SOAP 1.2.
 */
public class SoapRequestFilter extends AbstractRequestFilter {

    @Override
    public void filterWsdlRequest(SubmitContext context, WsdlRequest request) {
        // Checked first because the version and the action below are both read through the
        // operation.
        if (request.getOperation() == null) {
            throw new IllegalStateException("The request [" + request.getName() + "] has no operation");
        }
        // The cast to HttpEntityEnclosingRequest below needs a method that create makes with a
        // body: POST, PUT, PATCH or DELETE.
        ExtendedHttpMethod method = (ExtendedHttpMethod) context.getProperty(HttpClientRequestTransport.HTTP_METHOD);
        SoapVersion version = request.getOperation().getInterface().getSoapVersion();
        String action = request.getOperation().getAction();
        ContentType contentType = ContentType.create(version.getContentType(), StandardCharsets.UTF_8);
        // SOAP 1.1 always gets the header, in quotes, so an empty action is sent as a pair of
        // quotes.
        if (version == SoapVersion.Soap11) {
            method.setHeader("SOAPAction", "\"" + action + "\"");
        } else if (!action.isEmpty()) {
            contentType = contentType.withParameters(new BasicNameValuePair("action", action));
        }
        // A null expansion is sent as an empty body.
        String content = context.expand(request.getRequestContent());
        ((HttpEntityEnclosingRequest) method).setEntity(new StringEntity(content == null ? "" : content, contentType));
        // Replaces any Content-Type header set before, so the header matches the entity just set,
        // including its action parameter.
        method.setHeader("Content-Type", contentType.toString());
    }
}
