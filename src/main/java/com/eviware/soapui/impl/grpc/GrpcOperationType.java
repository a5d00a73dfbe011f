/*
 * Names the four gRPC call shapes and tells which of them let the client send several messages.
 */
package com.eviware.soapui.impl.grpc;

/**
 * How many messages each side of a gRPC call sends: one, or a stream.
 */
public enum GrpcOperationType {
    UNARY, CLIENT_STREAM, SERVER_STREAM, BI_DIRECTIONAL_STREAM;

    public boolean isClientStream() {
        return this == CLIENT_STREAM || this == BI_DIRECTIONAL_STREAM;
    }
}
