/*
 * Takes one servlet request and response of a running virtual service and returns a MockResult for
 * that exchange. Any exception may escape to the caller.
 */
package com.eviware.soapui.model.mock;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Answers the HTTP requests of a running virtual service.
 */
public interface HttpMockDispatcher {

    MockResult dispatchRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
