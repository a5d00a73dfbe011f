/*
 * Exposes the HTTP exchange behind a mock request: servlet request and response, headers, method,
 * path, query string and attachments. MockRequestPropertyResolver reads the request body through
 * getHttpRequest.
 */
package com.eviware.soapui.model.mock;

import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface MockRequest extends GenericMockRequest
{
	public Attachment[] getRequestAttachments();

	public HttpServletRequest getHttpRequest();

	public StringToStringsMap getRequestHeaders();

	public RestRequestInterface.HttpMethod getMethod();

	public String getPath();

	public String getQueryString();

	public HttpServletResponse getHttpResponse();
}
