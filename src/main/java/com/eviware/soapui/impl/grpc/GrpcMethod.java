/*
 * Represents one rpc of a GrpcService as an operation holding GrpcRequests, each backed by a
 * request element of its config. New requests get the service's first endpoint and a JSON sample
 * of the rpc's input message, built from the service's protobuf descriptor. Additions and removals
 * keep the request list, the config and the service's listeners in step.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.config.GrpcRequestConfig;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.util.JsonFormat;
import com.welvitro.ready.core.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An rpc of a gRPC service, its call type and the requests made to it.
 */
public class GrpcMethod extends AbstractWsdlModelItem<GrpcMethodConfig> implements Operation {
    private final GrpcService service;
    /**
     * Position i here matches the config's request element i, and the constructor, addNewRequest
     * and removeRequest all keep that alignment.
     */
    private final List<GrpcRequest> requests = new ArrayList<>();

    public GrpcMethod(GrpcService service, GrpcMethodConfig config) {
        super(config, service, "/grpc_method.svg");
        this.service = service;
        for (GrpcRequestConfig requestConfig : config.getRequestList()) {
            requests.add(new GrpcRequest(this, requestConfig));
        }
    }

    @Override
    public GrpcService getInterface() {
        return service;
    }

    public GrpcOperation getOperationAt(int index) {
        // Every call makes a new GrpcOperation wrapper around the config's operation element at
        // that index.
        return new GrpcOperation(getConfig().getOperationArray(index));
    }

    @Override
    public List<GrpcRequest> getRequestList() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * A request to the service's first endpoint with a message of the rpc's input type, its fields
     * at their defaults.
     */
    public GrpcRequest addNewRequest(String name) {
        GrpcRequestConfig requestConfig = getConfig().addNewRequest();
        requestConfig.setName(name);
        String[] endpoints = service.getEndpoints();
        if (endpoints.length > 0) {
            requestConfig.setEndpoint(endpoints[0]);
        }
        requestConfig.addMessage(createSampleMessage());
        GrpcRequest request = new GrpcRequest(this, requestConfig);
        requests.add(request);
        service.fireInterfaceEvent(listener -> listener.requestAdded(request));
        return request;
    }

    public void removeRequest(GrpcRequest request) {
        int index = requests.indexOf(request);
        if (index >= 0) {
            requests.remove(index);
            // Listeners hear of the removal before the config element at the same index is
            // dropped. A request that is not in the list is ignored.
            service.fireInterfaceEvent(listener -> listener.requestRemoved(request));
            getConfig().removeRequest(index);
        }
    }

    private String createSampleMessage() {
        try {
            // The method descriptor is looked up by this item's name, so an item whose name
            // differs from its rpc's name ends up in the catch block.
            DynamicMessage message = DynamicMessage.getDefaultInstance(service.getDefinitionContext().getInterfaceDefinition()
                    .getServiceDescriptor().getMethodDescriptor(getName()).getInputType());
            // Default-valued fields are printed as well. An input with a string name and an int32
            // id therefore gives {"name": "", "id": 0} rather than {}.
            return JsonFormat.printer().includingDefaultValueFields().print(message);
        } catch (Exception e) {
            Logging.logError(e);
            // Any failure is logged and leaves an empty JSON object, so the request is still
            // created.
            return "{}";
        }
    }
}
