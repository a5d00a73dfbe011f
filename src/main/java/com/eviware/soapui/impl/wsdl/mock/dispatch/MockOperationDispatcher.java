/*
 * Implemented by DefaultResponseDispatcher and by the dispatchers that registry factories build;
 * both selection methods receive the request together with its MockResult.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;

import java.util.List;

import javax.swing.JComponent;

/**
 * Picks the response of a virtual operation for a request.
 */
public interface MockOperationDispatcher {

    GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result);

    /**
     * Raw List; DefaultResponseDispatcher returns at most one element.
     */
    List selectMockResponses(GenericMockRequest request, MockResult result);

    /**
     * The editor of the dispatcher's settings, shown in the operation's panel.
     */
    JComponent getEditorComponent();

    boolean hasDefaultResponse();
}
