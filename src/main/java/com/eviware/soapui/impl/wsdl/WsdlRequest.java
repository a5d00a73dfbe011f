/*
 * Ties a request config element to its SOAP operation; every request is sent with HTTP POST.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.WsdlRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;

/**
 * A request of a SOAP operation: a SOAP envelope posted to its endpoint with the operation's SOAP
 * action, as the content type of the interface's SOAP version.
 */
public class WsdlRequest extends AbstractHttpRequest<WsdlRequestConfig> {
    private final WsdlOperation operation;

    public WsdlRequest(WsdlOperation operation, WsdlRequestConfig config) {
        this(operation, config, operation);
    }

    /**
     * A subclass can hang the request under a different parent model item while it still belongs
     * to the operation.
     */
    protected WsdlRequest(WsdlOperation operation, WsdlRequestConfig config, ModelItem parent) {
        super(config, parent, "/soap_request.svg");
        this.operation = operation;
    }

    @Override
    public WsdlOperation getOperation() {
        return operation;
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
