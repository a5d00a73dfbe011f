/*
 * Maps the type attribute of an interface element to a factory that gives the generic element its
 * specific config type and builds the matching API object. The built-in REST, AsyncAPI, gRPC,
 * GraphQL, WSDL and XML-RPC factories are registered in a static block. register can add or
 * replace factories later, and a concurrent map backs both. build looks up the element's type and
 * returns null for a type it does not know.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.AsyncApiServiceConfig;
import com.eviware.soapui.config.GraphQLServiceConfig;
import com.eviware.soapui.config.GrpcServiceConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.config.WsdlInterfaceConfig;
import com.eviware.soapui.config.XmlRpcServiceConfig;
import com.eviware.soapui.impl.asyncapi.AsyncApiService;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Builds the APIs of a project from their interface elements, by the element's type attribute.
 */
public final class InterfaceFactoryRegistry {
    /**
     * Keyed by the type string each API class defines as TYPE; a concurrent map, so registration
     * and lookup may come from different threads.
     */
    private static final Map<String, BiFunction<WsdlProject, InterfaceConfig, AbstractInterface<?, ?>>> factories =
            new ConcurrentHashMap<>();

    static {
        // changeType gives the generic element its specific config type; for example, an element
        // of type xmlrpc becomes an XmlRpcServiceConfig before XmlRpcService reads its methods.
        register(RestServiceEx.TYPE, (project, config) ->
                new RestServiceEx(project, (RestServiceConfig) config.changeType(RestServiceConfig.type)));
        register(AsyncApiService.TYPE, (project, config) ->
                new AsyncApiService(project, (AsyncApiServiceConfig) config.changeType(AsyncApiServiceConfig.type)));
        register(GrpcService.TYPE, (project, config) ->
                new GrpcService(project, (GrpcServiceConfig) config.changeType(GrpcServiceConfig.type)));
        register(GraphQLService.TYPE, (project, config) ->
                new GraphQLService(project, (GraphQLServiceConfig) config.changeType(GraphQLServiceConfig.type)));
        register(WsdlInterface.TYPE, (project, config) ->
                new WsdlInterface(project, (WsdlInterfaceConfig) config.changeType(WsdlInterfaceConfig.type)));
        register(XmlRpcService.TYPE, (project, config) ->
                new XmlRpcService(project, (XmlRpcServiceConfig) config.changeType(XmlRpcServiceConfig.type)));
    }

    private InterfaceFactoryRegistry() {
    }

    public static void register(String type, BiFunction<WsdlProject, InterfaceConfig, AbstractInterface<?, ?>> factory) {
        // Registering a type again replaces the earlier factory.
        factories.put(type, factory);
    }

    /**
     * Null for a type no factory is registered for.
     */
    public static AbstractInterface<?, ?> build(WsdlProject project, InterfaceConfig config) {
        // A null type throws NullPointerException, since ConcurrentHashMap rejects null keys; an
        // unknown type finds no factory, and build returns null.
        BiFunction<WsdlProject, InterfaceConfig, AbstractInterface<?, ?>> factory = factories.get(config.getType());
        return factory == null ? null : factory.apply(project, config);
    }
}
