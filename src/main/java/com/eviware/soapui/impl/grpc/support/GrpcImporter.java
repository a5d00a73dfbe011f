/*
 * Turns a .proto URL into a GrpcService in the project. It loads and compiles the definition
 * through a context not yet tied to any service, adds the interface, then attaches that same
 * context to it so the files are not loaded again. Last, it adds one method per rpc across every
 * service in the file.
 */
package com.eviware.soapui.impl.grpc.support;

import com.eviware.soapui.impl.grpc.GrpcOperationType;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;

import java.util.List;

/**
 * Imports a .proto file as a GrpcService: named after its service (after the file when it has
 * several), a method per rpc with its call type.
 */
public class GrpcImporter {
    private final WsdlProject project;

    public GrpcImporter(WsdlProject project) {
        this.project = project;
    }

    public GrpcService importProto(String url, String apiKey) throws InvalidDefinitionException {
        // No interface exists yet; it is set once the service has been created.
        GrpcDefinitionContext context = new GrpcDefinitionContext(url, null);
        context.setApiKey(apiKey);
        GrpcInterfaceDefinition definition;
        try {
            definition = context.getInterfaceDefinition();
        } catch (InvalidDefinitionException e) {
            // Definition errors pass through unchanged; any other failure is wrapped with the URL
            // so that the message names the file.
            throw e;
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + e.getMessage(), e);
        }
        List<ServiceDescriptor> services = definition.getServiceDescriptor().getServices();
        // Strips a query or fragment before the file name is taken, e.g. .../api/orders.proto?v=2
        // leaves .../api/orders.proto.
        String path = url.replaceAll("[?#].*$", "");
        // A single service gives its own name; with several, the file name without .proto is used,
        // e.g. orders.
        String name = services.size() == 1 ? services.get(0).getName()
                : path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.proto$", "");
        // The interface is created first so that the context and the methods can be attached to
        // it.
        GrpcService service = project.addNewInterface(config -> new GrpcService(project, GrpcService.createConfig(config, name, url)));
        context.setInterface(service);
        service.setDefinitionContext(context);
        for (ServiceDescriptor serviceDescriptor : services) {
            for (MethodDescriptor method : serviceDescriptor.getMethods()) {
                // Streaming flags map to call types: client only gives CLIENT_STREAM, server only
                // SERVER_STREAM, both BI_DIRECTIONAL_STREAM, neither UNARY.
                service.addNewMethod(method.getName(), method.isClientStreaming()
                        ? (method.isServerStreaming() ? GrpcOperationType.BI_DIRECTIONAL_STREAM : GrpcOperationType.CLIENT_STREAM)
                        : (method.isServerStreaming() ? GrpcOperationType.SERVER_STREAM : GrpcOperationType.UNARY));
            }
        }
        return service;
    }
}
