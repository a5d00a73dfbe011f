/*
 * Narrows the request contract so that filters get the owning GrpcService from getInterface.
 */
package com.eviware.soapui.impl.multiconfiguration.grpc;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.model.iface.Request;

/**
 * A request of a gRPC method, as request filters see it.
 */
public interface GrpcRequestInterface extends Request {

    GrpcService getInterface();
}
