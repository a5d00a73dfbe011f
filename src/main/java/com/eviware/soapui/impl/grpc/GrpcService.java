/*
 * Models one imported gRPC definition as a project interface, backed by a GrpcServiceConfig. The
 * constructor rebuilds GrpcMethod wrappers from the stored method configs. addNewMethod appends
 * both a config entry and a wrapper, so the two stay in step. The compiled definition is held in a
 * GrpcDefinitionContext that is created on first use unless GrpcImporter installs one first, and
 * release frees it.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcMethodConfig;
import com.eviware.soapui.config.GrpcServiceConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.grpc.support.GrpcDefinitionContext;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The services of a .proto file: a method per rpc, the host:port endpoints its requests go to, and
 * whether they are sent over TLS. The .proto files are kept in the project file.
 */
public class GrpcService extends AbstractInterface<GrpcServiceConfig, GrpcMethod> {
    public static final String TYPE = "grpc";

    /**
     * Kept parallel to the config's method list and in the same order; after construction only
     * addNewMethod adds to it.
     */
    private final List<GrpcMethod> methods = new ArrayList<>();
    private GrpcDefinitionContext definitionContext;

    public GrpcService(WsdlProject project, GrpcServiceConfig config) {
        super(config, project, "/grpc_service.svg");
        for (GrpcMethodConfig methodConfig : config.getMethodList()) {
            methods.add(new GrpcMethod(this, methodConfig));
        }
    }

    public static GrpcServiceConfig createConfig(InterfaceConfig config, String name, String definitionUrl) {
        // changeType replaces the generic interface element with a gRPC one, and the cast result,
        // not the argument, is the object filled in and returned.
        GrpcServiceConfig serviceConfig = (GrpcServiceConfig) config.changeType(GrpcServiceConfig.type);
        serviceConfig.setType(TYPE);
        serviceConfig.setName(name);
        serviceConfig.setDefinitionUrl(definitionUrl);
        return serviceConfig;
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public List<GrpcMethod> getOperationList() {
        // A read-only view, so callers can only add methods through addNewMethod, which keeps the
        // config and this list in step.
        return Collections.unmodifiableList(methods);
    }

    @Override
    public synchronized GrpcDefinitionContext getDefinitionContext() {
        // Built on first use from the stored definition URL; synchronized so that concurrent
        // callers share one context.
        if (definitionContext == null) {
            definitionContext = new GrpcDefinitionContext(getConfig().getDefinitionUrl(), this);
        }
        return definitionContext;
    }

    public synchronized void setDefinitionContext(GrpcDefinitionContext definitionContext) {
        this.definitionContext = definitionContext;
    }

    public boolean isSecureTransport() {
        return getConfig().getSecureTransport();
    }

    public void setSecureTransport(boolean secureTransport) {
        getConfig().setSecureTransport(secureTransport);
    }

    public GrpcMethod addNewMethod(String name, GrpcOperationType type) {
        GrpcMethodConfig methodConfig = getConfig().addNewMethod();
        methodConfig.setName(name);
        // The call type is stored by its enum name, so GrpcOperation.getType can parse it back
        // with valueOf.
        methodConfig.addNewOperation().setType(type.name());
        GrpcMethod method = new GrpcMethod(this, methodConfig);
        methods.add(method);
        // Listeners are told only after the method is already in the list, so they can find it
        // there.
        fireInterfaceEvent(listener -> listener.operationAdded(method));
        return method;
    }

    @Override
    public void release() {
        // Only a context that was created or installed is released; the field keeps its value
        // afterwards.
        if (definitionContext != null) {
            definitionContext.release();
        }
    }
}
