/*
 * Definition context for .proto sources. It loads files through UrlClientLoader, follows their
 * imports through findReferences and compiles the collected files into a GrpcInterfaceDefinition,
 * under the type name "proto".
 */
package com.eviware.soapui.impl.grpc.support;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.support.protobuf.ProtocCompiler;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Loads a .proto file and the files it imports (but the well-known types), each relative to the
 * root file's folder as protoc finds them.
 */
public class GrpcDefinitionContext extends AbstractDefinitionContext<GrpcService, UrlClientLoader, GrpcInterfaceDefinition> {
    public static final String TYPE = "proto";

    public GrpcDefinitionContext(String url, GrpcService iface) {
        super(url, iface);
    }

    @Override
    protected GrpcInterfaceDefinition createDefinition(String url, Map<String, String> parts) throws Exception {
        return new GrpcInterfaceDefinition(url, parts);
    }

    @Override
    protected String getDefinitionType() {
        return TYPE;
    }

    @Override
    protected UrlClientLoader createLoader(String url) {
        return new UrlClientLoader(url);
    }

    @Override
    protected List<String> findReferences(String content) {
        // Imports under the well-known-types prefix are not fetched. Every other import is
        // resolved against this context's root URL, even when it appears in a nested file, e.g.
        // root .../api/main.proto turns common/types.proto into .../api/common/types.proto.
        // URI.create throws IllegalArgumentException on a root URL that is not a valid URI.
        return ProtocCompiler.findImports(content).stream().filter(name -> !name.startsWith(ProtocCompiler.WELL_KNOWN_TYPES))
                .map(name -> URI.create(getUrl()).resolve(name).toString()).toList();
    }
}
