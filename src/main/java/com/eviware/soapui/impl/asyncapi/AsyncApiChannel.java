/*
 * Shows one channel of an AsyncAPI service as an operation in the model tree, backed by its own
 * channel element in the service config. Channels hold no requests, so getRequestList always
 * returns an empty, immutable list.
 */
package com.eviware.soapui.impl.asyncapi;

import com.eviware.soapui.config.AsyncApiChannelConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;

import java.util.List;

public class AsyncApiChannel extends AbstractWsdlModelItem<AsyncApiChannelConfig> implements Operation {
    private final AsyncApiService service;

    public AsyncApiChannel(AsyncApiService service, AsyncApiChannelConfig config) {
        super(config, service, "/rest_resource.svg");
        this.service = service;
    }

    @Override
    public AsyncApiService getInterface() {
        return service;
    }

    @Override
    public List<? extends Request> getRequestList() {
        return List.of();
    }
}
