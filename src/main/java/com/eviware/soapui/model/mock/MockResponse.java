/*
 * A virtual-service response whose request type is fixed to MockRequest.
 */
package com.eviware.soapui.model.mock;

public interface MockResponse extends GenericMockResponse<MockRequest> {
}
