/*
 * Wraps a stored operation config and reads its call type back as a GrpcOperationType.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcOperationConfig;

/**
 * A call of a gRPC method, kept in the method's config.
 */
public class GrpcOperation {
    private final GrpcOperationConfig config;

    public GrpcOperation(GrpcOperationConfig config) {
        this.config = config;
    }

    public GrpcOperationType getType() {
        // valueOf throws IllegalArgumentException when the stored text names no constant.
        return GrpcOperationType.valueOf(config.getType());
    }
}
