/*
 * Model item of one gRPC request, backed by a GrpcRequestConfig and owned by a GrpcMethod. The
 * endpoint, the messages and the default-values flag live in the config, while the last response
 * is kept only in memory. submit hands the request to one shared transport, stores the result and
 * fires a property change.
 */
package com.eviware.soapui.impl.multiconfiguration.grpc;

import com.eviware.soapui.config.GrpcRequestConfig;
import com.eviware.soapui.impl.grpc.GrpcMethod;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.submit.GrpcClientRequestTransport;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;

import java.util.List;

/**
 * A request of a gRPC method: the host:port it goes to and its messages as JSON, one for a call
 * that sends one message, several for a client stream. The response is not saved with the project.
 */
public class GrpcRequest extends AbstractWsdlModelItem<GrpcRequestConfig> implements GrpcRequestInterface {
    /**
     * Property name for message changes, made unique by the class-name prefix.
     */
    public static final String MESSAGES_PROPERTY = GrpcRequest.class.getName() + "@messages";
    /**
     * Shared by every GrpcRequest instance; each submit passes the request in.
     */
    private static final GrpcClientRequestTransport transport = new GrpcClientRequestTransport();

    private final GrpcMethod method;
    /**
     * Volatile, so a response stored by a submitting thread is seen by other readers, such as the
     * UI thread.
     */
    private volatile Response response;

    public GrpcRequest(GrpcMethod method, GrpcRequestConfig config) {
        super(config, method, "/grpc_request.svg");
        this.method = method;
    }

    @Override
    public GrpcMethod getOperation() {
        return method;
    }

    @Override
    public GrpcService getInterface() {
        return method.getInterface();
    }

    @Override
    public String getEndpoint() {
        return getConfig().getEndpoint();
    }

    @Override
    public void setEndpoint(String endpoint) {
        String old = getEndpoint();
        getConfig().setEndpoint(endpoint);
        notifyPropertyChanged(ENDPOINT_PROPERTY, old, endpoint);
    }

    public List<String> getRequestMessages() {
        // List.of gives an unmodifiable list and throws on a null element.
        return List.of(getConfig().getMessageArray());
    }

    public void setRequestMessages(List<String> messages) {
        // The old list is read before the config changes, so listeners receive both values.
        List<String> old = getRequestMessages();
        getConfig().setMessageArray(messages.toArray(new String[0]));
        notifyPropertyChanged(MESSAGES_PROPERTY, old, messages);
    }

    @Override
    public String getRequestContent() {
        // Messages are joined with newlines, e.g. {"a":1} and {"a":2} become two lines of one
        // text.
        return String.join("\n", getRequestMessages());
    }

    public boolean isAddDefaultValuesToResponse() {
        return getConfig().getAddDefaultValuesToResponse();
    }

    public void setAddDefaultValuesToResponse(boolean addDefaultValues) {
        getConfig().setAddDefaultValuesToResponse(addDefaultValues);
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public Response submit(SubmitContext context) throws Exception {
        // A failing send throws before the field changes, so the previous response stays.
        Response result = transport.sendRequest(context, this);
        Response old = response;
        response = result;
        notifyPropertyChanged(RESPONSE_PROPERTY, old, result);
        return result;
    }
}
