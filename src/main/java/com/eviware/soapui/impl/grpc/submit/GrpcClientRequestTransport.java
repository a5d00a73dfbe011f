/*
 * Sends a gRPC request as a RequestTransport. It resolves the protobuf method and its call kind
 * from the service definition, builds a fresh client per call (with TLS channel credentials when
 * the service is secure), and runs the request filters. It then times the call and wraps the
 * returned messages in a GrpcResponse. Submit-context properties carry state between steps:
 * request messages and call credentials are read back after the filters run, and the client is
 * stored so abortRequest can shut it down. The timestamp and timeTaken fields hold the timing of
 * the latest call on this instance.
 */
package com.eviware.soapui.impl.grpc.submit;

import com.eviware.soapui.impl.grpc.GrpcMethod;
import com.eviware.soapui.impl.grpc.GrpcOperationType;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.support.GrpcInterfaceDefinition;
import com.eviware.soapui.impl.grpc.support.client.ReadyApiGrpcClient;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequestInterface;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcResponse;
import com.eviware.soapui.impl.support.SSLUtils;
import com.eviware.soapui.impl.support.definition.InterfaceDefinition;
import com.eviware.soapui.impl.wsdl.submit.RequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestTransport;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.components.ReadyApiTrustManagerFactory;
import com.eviware.soapui.support.protobuf.ProtoServiceDescriptor;
import com.google.protobuf.Descriptors;
import com.welvitro.ready.core.Logging;

import io.grpc.CallCredentials;
import io.grpc.ChannelCredentials;
import io.grpc.MethodDescriptor;
import io.grpc.TlsChannelCredentials;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

public class GrpcClientRequestTransport implements RequestTransport {

    /**
     * These are the context property keys shared with filters. Nothing here sets
     * GRPC_CALL_CREDENTIAL, so when it is absent doCall passes null credentials.
     */
    public static final String GRPC_CLIENT = "grpcClient";
    public static final String GRPC_REQUEST = "grpcRequest";
    public static final String GRPC_REQUEST_MESSAGES = "requestMessages";
    public static final String GRPC_CALL_CREDENTIAL = "callCredential";
    public static final String FILTERING_ERROR = "An error occurred while filtering gRPC request %s";
    /**
     * Order matters: filterRequest walks this list front to back and afterRequest walks it back to
     * front.
     */
    private final List<RequestFilter> filters = new ArrayList<>();
    /**
     * Written by doCall in milliseconds and copied into the response right after it.
     */
    private long timestamp = 0;
    private long timeTaken = 0;

    @Override
    public void addRequestFilter(RequestFilter filter) {
        filters.add(filter);
    }

    @Override
    public void removeRequestFilter(RequestFilter filter) {
        filters.remove(filter);
    }

    /**
     * Only has an effect while sendRequest holds a client in the context; otherwise the property
     * is absent and nothing happens.
     */
    @Override
    public void abortRequest(SubmitContext submitContext) {
        ReadyApiGrpcClient grpcClient = (ReadyApiGrpcClient) submitContext.getProperty(GRPC_CLIENT);
        if (grpcClient == null) {
            return;
        }
        grpcClient.shutdown();
    }

    @Override
    public Response sendRequest(SubmitContext submitContext, Request request) throws Exception {
        GrpcRequest grpcRequest = ((GrpcRequest) request);
        ProtoServiceDescriptor serviceDescriptor = getServiceDescriptor(grpcRequest);
        GrpcMethod grpcMethod = grpcRequest.getOperation();
        String methodName = grpcMethod.getName();
        Descriptors.MethodDescriptor protoMethod = serviceDescriptor.getMethodDescriptor(methodName);
        // The call kind comes from the first operation only.
        MethodDescriptor.MethodType methodType = getMethodType(grpcMethod.getOperationAt(0).getType());
        // Property expansions in the endpoint are resolved against this submit context.
        String expandedEndpoint = PropertyExpander.expandProperties(submitContext, grpcRequest.getEndpoint());
        GrpcService grpcService = grpcRequest.getInterface();
        // Stays null for plain transport and is passed to the client as is.
        ChannelCredentials channelCredentials = null;
        if (grpcService.isSecureTransport()) {
            channelCredentials = createTlsChannelCredentials();
        }

        ReadyApiGrpcClient grpcClient = new ReadyApiGrpcClient(expandedEndpoint, serviceDescriptor.getTypeRegistry(), channelCredentials, grpcRequest.isAddDefaultValuesToResponse());
        // Placed in the context before the filters run so they can replace the messages. doCall
        // reads them back from the context, not from the request.
        submitContext.setProperty(GRPC_REQUEST_MESSAGES, grpcRequest.getRequestMessages());

        filterRequest(submitContext, grpcRequest);
        try {
            submitContext.setProperty(GRPC_CLIENT, grpcClient);
            List<String> responseContents = doCall(submitContext, grpcClient, protoMethod, methodType);
            GrpcResponse grpcResponse = new GrpcResponse(grpcRequest);
            grpcResponse.addResponseMessages(responseContents);
            grpcResponse.setTimestamp(timestamp);
            grpcResponse.setTimeTaken(timeTaken);
            return grpcResponse;
        } catch (Throwable throwable) {
            if (throwable instanceof Exception) {
                throw (Exception) throwable;
            } else {
                Logging.logError(throwable);
                throw new Exception(throwable);
            }
        } finally {
            submitContext.removeProperty(GRPC_CLIENT);
            submitContext.removeProperty(GRPC_CALL_CREDENTIAL);
            grpcClient.shutdown();
            afterRequest(submitContext, grpcRequest);
        }
    }

    /**
     * A failing filter is logged and skipped so the remaining filters still run.
     */
    private void filterRequest(SubmitContext submitContext, GrpcRequestInterface grpcRequest) {
        for (RequestFilter filter : filters) {
            try {
                filter.filterRequest(submitContext, grpcRequest);
            } catch (Throwable e) {
                Logging.logError(e, String.format(FILTERING_ERROR, grpcRequest));
            }
        }
    }

    /**
     * Reverse order means the filter that ran last before the call is the first to see its
     * completion.
     */
    private void afterRequest(SubmitContext submitContext, GrpcRequest grpcRequest) {
        for (int i = filters.size() - 1; i >= 0; i--) {
            RequestFilter filter = filters.get(i);
            filter.afterRequest(submitContext, grpcRequest);
        }
    }

    private List<String> doCall(SubmitContext submitContext,
                                ReadyApiGrpcClient grpcClient,
                                Descriptors.MethodDescriptor protoMethod,
                                MethodDescriptor.MethodType type) throws Exception {

        List<String> requestMessages = (List<String>) submitContext.getProperty(GRPC_REQUEST_MESSAGES);
        CallCredentials callCredentials = (CallCredentials) submitContext.getProperty(GRPC_CALL_CREDENTIAL);

        // Only the client call itself is timed, not client construction or filtering.
        timestamp = System.currentTimeMillis();
        List<String> responseMessages = grpcClient.call(protoMethod, type, requestMessages, callCredentials);
        timeTaken = System.currentTimeMillis() - timestamp;

        return responseMessages;
    }

    private ProtoServiceDescriptor getServiceDescriptor(GrpcRequestInterface grpcRequest) throws Exception {
        GrpcService iface = grpcRequest.getInterface();
        InterfaceDefinition<?> interfaceDefinition = iface.getDefinitionContext().getInterfaceDefinition();
        GrpcInterfaceDefinition grpcInterfaceDefinition = (GrpcInterfaceDefinition) interfaceDefinition;
        return grpcInterfaceDefinition.getServiceDescriptor();
    }

    /**
     * UNKNOWN is never returned, because the default branch throws for any constant not listed,
     * and a null operationType fails in the switch itself.
     */
    private MethodDescriptor.MethodType getMethodType(GrpcOperationType operationType) {
        MethodDescriptor.MethodType methodType = MethodDescriptor.MethodType.UNKNOWN;
        switch (operationType) {
            case UNARY:
                methodType = MethodDescriptor.MethodType.UNARY;
                break;
            case CLIENT_STREAM:
                methodType = MethodDescriptor.MethodType.CLIENT_STREAMING;
                break;
            case SERVER_STREAM:
                methodType = MethodDescriptor.MethodType.SERVER_STREAMING;
                break;
            case BI_DIRECTIONAL_STREAM:
                methodType = MethodDescriptor.MethodType.BIDI_STREAMING;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + operationType);
        }
        return methodType;
    }

    /**
     * Placing filter before refFilter makes it run earlier in filterRequest and later in
     * afterRequest. It is appended when refFilter is not present.
     */
    @Override
    public void insertRequestFilter(RequestFilter filter, RequestFilter refFilter) {
        int ix = filters.indexOf(refFilter);
        if (ix == -1)
            filters.add(filter);
        else
            filters.add(ix, filter);
    }

    /**
     * Client keys are optional: a failure to load them is logged and TLS goes ahead without a
     * client certificate. Trust managers are always set.
     */
    private ChannelCredentials createTlsChannelCredentials() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyManager[] keyManagers = null;
        try {
            keyManagers = getKeyManagers();
        } catch (Exception e) {
            Logging.logError(e);
        }
        TrustManager[] trustManagers = ReadyApiTrustManagerFactory.getTrustManagers();

        TlsChannelCredentials.Builder builder = TlsChannelCredentials.newBuilder()
                .trustManager(trustManagers);
        if (keyManagers != null) {
            builder.keyManager(keyManagers);
        }

        return builder.build();
    }

    /**
     * Returns null when no keystore is configured, so no client key managers are added. Otherwise
     * the stored password unlocks the keys for the default algorithm's factory.
     */
    private KeyManager[] getKeyManagers() throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore = SSLUtils.getReadyApiKeystore();
        String password = SSLUtils.getKeyStorePassword();
        if (keyStore != null) {
            KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmfactory.init(keyStore, password.toCharArray());
            return kmfactory.getKeyManagers();
        }
        return null;
    }

}
