/*
 * Collects one virtual-service exchange. The request is fixed at construction. The answering
 * response, its operation, the sent content, the routed content, the headers and the status are
 * filled in through setters as dispatch goes on. Nothing is validated, so each field stays null,
 * or 0 for status, until it is set.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * One exchange of a virtual service: the request, the response that answered it and what was
 * sent.
 */
public class MockResult<RequestT, ResponseT> {
    /**
     * Final and set in the constructor; the only field that cannot change afterwards.
     */
    private final RequestT mockRequest;
    /**
     * Null until setMockResponse is called.
     */
    private ResponseT mockResponse;
    private MockOperation<?, ?> mockOperation;
    private String responseContent;
    /**
     * Held apart from responseContent, so both contents can be read back from the same result.
     */
    private String routedResponseContent;
    /**
     * Starts as an empty map, so getResponseHeaders returns a map even before any setter runs. The
     * getter returns this same map, so callers can add headers to it in place.
     */
    private StringToStringsMap responseHeaders = new StringToStringsMap();
    /**
     * Zero until setStatus is called; no range check is made.
     */
    private int status;

    public MockResult(RequestT mockRequest) {
        this.mockRequest = mockRequest;
    }

    public RequestT getMockRequest() {
        return mockRequest;
    }

    public ResponseT getMockResponse() {
        return mockResponse;
    }

    public void setMockResponse(ResponseT mockResponse) {
        this.mockResponse = mockResponse;
    }

    public MockOperation<?, ?> getMockOperation() {
        return mockOperation;
    }

    public void setMockOperation(MockOperation<?, ?> mockOperation) {
        this.mockOperation = mockOperation;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getRoutedResponseContent() {
        return routedResponseContent;
    }

    public void setRoutedResponseContent(String routedResponseContent) {
        this.routedResponseContent = routedResponseContent;
    }

    public StringToStringsMap getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(StringToStringsMap responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
