/*
 * Contract for a dispatcher that gets the response to a request by forwarding the request to the
 * live service instead of answering from the mock.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;

/**
 * A dispatcher that can answer a request with the live service's answer.
 */
public interface RouteToLiveDispatcher<RequestT extends GenericMockRequest> {

    GenericMockResponse getRoutedResponse(RequestT request);
}
