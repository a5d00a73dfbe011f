/*
 * Models the request of an XML-RPC test step on top of two configs: the request element, created
 * on first use, holds only the endpoint, while the methodCall text lives in the step config it
 * shares with the owning step. getEndpoint falls back to the first endpoint of the method's
 * service. submit expands endpoint and content in the submit context, sends them in one POST
 * through the shared HTTP client, and stores the wrapped answer as the current response with a
 * change event. The setters fire change events, so listeners and the step's properties see every
 * edit.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.XmlRpcRequestConfig;
import com.eviware.soapui.config.XmlRpcStepConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.submit.transports.http.BaseHttpResponse;
import com.eviware.soapui.impl.wsdl.submit.transports.http.ExtendedHttpMethod;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.StringUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * The request of an XML-RPC step: its content (a methodCall) is kept in the step's config, its
 * endpoint in its own, else the service's first endpoint is called. Submitting POSTs the expanded
 * content as text/xml.
 */
public class XmlRpcRequest extends AbstractWsdlModelItem<XmlRpcRequestConfig> implements Request {
    private final XmlRpcMethod method;
    private final XmlRpcStepConfig stepConfig;
    private volatile Response response;

    public XmlRpcRequest(XmlRpcMethod method, XmlRpcStepConfig stepConfig, ModelItem parent) {
        // Reuses the request element already saved in the step config, or adds one, so a loaded
        // project keeps its endpoint and a new step gets an element to write to.
        super(stepConfig.getRequest() != null ? stepConfig.getRequest() : stepConfig.addNewRequest(), parent, null);
        this.method = method;
        this.stepConfig = stepConfig;
    }

    @Override
    public XmlRpcMethod getOperation() {
        return method;
    }

    @Override
    public String getEndpoint() {
        String endpoint = getConfig().getEndpoint();
        // An empty or null own endpoint falls back to the service's first endpoint; with no method
        // (the service or method was not found by name) or a service without endpoints, the null
        // or empty value is returned as it is.
        if (StringUtils.isNullOrEmpty(endpoint) && method != null && method.getInterface().getEndpoints().length > 0) {
            return method.getInterface().getEndpoints()[0];
        }
        return endpoint;
    }

    @Override
    public void setEndpoint(String endpoint) {
        // The event's old value is the effective endpoint, which may be the service's fallback
        // rather than the stored value.
        String old = getEndpoint();
        getConfig().setEndpoint(endpoint);
        notifyPropertyChanged(ENDPOINT_PROPERTY, old, endpoint);
    }

    @Override
    public String getRequestContent() {
        return stepConfig.getRequestContent();
    }

    public void setRequestContent(String content) {
        String old = getRequestContent();
        stepConfig.setRequestContent(content);
        notifyPropertyChanged(AbstractHttpRequest.REQUEST_PROPERTY, old, content);
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public Response submit(SubmitContext context) throws Exception {
        ExtendedHttpMethod post = ExtendedHttpMethod.create("POST");
        // Property expansions are resolved before trimming, so an expanded value with surrounding
        // blanks still yields a usable URI.
        post.setURI(URI.create(context.expand(getEndpoint()).trim()));
        ((HttpEntityEnclosingRequest) post).setEntity(new StringEntity(context.expand(getRequestContent()),
                ContentType.create("text/xml", StandardCharsets.UTF_8)));
        try {
            long timestamp = System.currentTimeMillis();
            HttpResponse httpResponse = HttpClientSupport.getHttpClient().execute(post);
            // The whole body is read into memory before the connection is released; a response
            // without an entity gets an empty body.
            byte[] content = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
            Response old = response;
            // The time taken covers both the request and reading the body, in milliseconds.
            response = new BaseHttpResponse(this, post, httpResponse, content, timestamp,
                    System.currentTimeMillis() - timestamp);
            notifyPropertyChanged(RESPONSE_PROPERTY, old, response);
            return response;
        } finally {
            // Runs even when execute or reading the body throws; in that case the response field
            // keeps its previous value and no event is fired.
            post.releaseConnection();
        }
    }
}
