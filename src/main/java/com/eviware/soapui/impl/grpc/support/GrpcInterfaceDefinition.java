/*
 * Compiles a loaded .proto file and its imports into service descriptors when it is constructed,
 * and fails when they define no service.
 */
package com.eviware.soapui.impl.grpc.support;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.support.definition.support.AbstractInterfaceDefinition;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.support.protobuf.ProtoServiceDescriptor;
import com.eviware.soapui.support.protobuf.ProtocCompiler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A .proto file and the files it imports, compiled. Imports are found relative to the folder of the
 * root file.
 */
public class GrpcInterfaceDefinition extends AbstractInterfaceDefinition<GrpcService> {
    private final ProtoServiceDescriptor serviceDescriptor;

    public GrpcInterfaceDefinition(String url, Map<String, String> parts) throws Exception {
        super(url, parts);
        // The root's folder including its trailing slash; empty when the URL has no slash.
        String base = url.substring(0, url.lastIndexOf('/') + 1);
        Map<String, String> files = new LinkedHashMap<>();
        // Keys become names protoc can resolve: a file below the root folder keeps its relative
        // path, e.g. .../api/common/types.proto becomes common/types.proto, and any other file
        // keeps only its file name.
        parts.forEach((partUrl, content) -> files.put(partUrl.startsWith(base) ? partUrl.substring(base.length())
                : partUrl.substring(partUrl.lastIndexOf('/') + 1), content));
        // The root is passed by its path relative to the folder, which is its file name.
        serviceDescriptor = new ProtoServiceDescriptor(ProtocCompiler.compile(files, url.substring(base.length())));
        // Checked here so that importers can rely on at least one service being present.
        if (serviceDescriptor.getServices().isEmpty()) {
            throw new InvalidDefinitionException("[" + url + "] defines no service");
        }
    }

    public ProtoServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }
}
