/*
 * A virtual operation holds its responses, finds one by name, names the default response and can
 * remove one. It links up to its virtual service and, when it virtualises an API operation, to
 * that operation. The type parameters fix its request and response types.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Operation;

import java.util.List;

/**
 * A virtual operation: its responses, the default one and the service it belongs to.
 */
public interface MockOperation<RequestT extends GenericMockRequest, ResponseT extends GenericMockResponse> extends ModelItem {

    List<ResponseT> getMockResponses();

    ResponseT getMockResponseByName(String name);

    String getDefaultResponse();

    void removeMockResponse(GenericMockResponse response);

    GenericMockService getMockService();

    /**
     * The API operation this one virtualises; null when it has none.
     */
    Operation getOperation();
}
