/*
 * Wraps a protobuf FileDescriptor. The constructor builds a JsonFormat type registry once from the
 * input and output message types of every rpc, and lookups scan the file's services in order.
 */
package com.eviware.soapui.support.protobuf;

import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;
import com.google.protobuf.util.JsonFormat;

import java.util.List;

/**
 * The services of a .proto file, their rpcs by name, and the message types that JSON messages of
 * them may name.
 */
public class ProtoServiceDescriptor {
    private final FileDescriptor file;
    private final JsonFormat.TypeRegistry typeRegistry;

    public ProtoServiceDescriptor(FileDescriptor file) {
        this.file = file;
        JsonFormat.TypeRegistry.Builder types = JsonFormat.TypeRegistry.newBuilder();
        for (ServiceDescriptor service : file.getServices()) {
            for (MethodDescriptor method : service.getMethods()) {
                // Registering both sides of each rpc lets a JsonFormat printer or parser given
                // this registry resolve Any values of those types.
                types.add(method.getInputType()).add(method.getOutputType());
            }
        }
        typeRegistry = types.build();
    }

    public List<ServiceDescriptor> getServices() {
        return file.getServices();
    }

    public MethodDescriptor getMethodDescriptor(String name) {
        for (ServiceDescriptor service : file.getServices()) {
            // When two services declare an rpc of the same name, the first service in file order
            // wins.
            MethodDescriptor method = service.findMethodByName(name);
            if (method != null) {
                return method;
            }
        }
        throw new IllegalArgumentException("[" + file.getName() + "] has no rpc [" + name + "]");
    }

    public JsonFormat.TypeRegistry getTypeRegistry() {
        return typeRegistry;
    }
}
