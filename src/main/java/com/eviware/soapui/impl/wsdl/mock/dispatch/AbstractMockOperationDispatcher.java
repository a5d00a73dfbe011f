/*
 * Base for dispatchers, holding the virtual operation they pick responses from. Subclasses read it
 * through getMockOperation, as MockOperationDispatchRegistry's default-response dispatcher does.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;

public abstract class AbstractMockOperationDispatcher<RequestT extends GenericMockRequest, ResponseT extends GenericMockResponse>
        implements MockOperationDispatcher {
    private final MockOperation<RequestT, ResponseT> mockOperation;

    protected AbstractMockOperationDispatcher(MockOperation<RequestT, ResponseT> mockOperation) {
        this.mockOperation = mockOperation;
    }

    public MockOperation<RequestT, ResponseT> getMockOperation() {
        return mockOperation;
    }
}
