/*
 * Answers one request for its WsdlMockOperation. execute expands the stored content for the
 * request and writes it as UTF-8, using the configured HTTP status and the SOAP version's content
 * type. It then records the status, the header, the content and itself in the MockResult, and
 * keeps that result.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.BaseMockResponseConfig;
import com.eviware.soapui.impl.support.AbstractMockResponse;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.types.StringToStringsMap;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A response of a SOAP virtual operation: an envelope, sent with its HTTP status as the content
 * type of the interface's SOAP version. Property expansions in it are expanded per request.
 */
public class WsdlMockResponse extends AbstractMockResponse<BaseMockResponseConfig> {
    private final WsdlMockOperation mockOperation;

    public WsdlMockResponse(WsdlMockOperation mockOperation, BaseMockResponseConfig config) {
        super(config, mockOperation, "/soap_virt_response.png");
        this.mockOperation = mockOperation;
    }

    @Override
    public WsdlMockOperation getMockOperation() {
        return mockOperation;
    }

    @Override
    public MockResult execute(MockRequest request, MockResult result) throws DispatchException {
        String content = expandContent(request);
        // The charset parameter matches the UTF-8 encoding of the bytes written below.
        String contentType = mockOperation.getSoapVersion().getContentType() + ";charset=utf-8";
        HttpServletResponse httpResponse = request.getHttpResponse();
        try {
            httpResponse.setStatus(getResponseHttpStatus());
            httpResponse.setContentType(contentType);
            httpResponse.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
            // Flushing commits the response, so MockEngine's servlet can no longer replace it with
            // an error status if a later step fails.
            httpResponse.flushBuffer();
        } catch (IOException | RuntimeException e) {
            // Send failures become DispatchException, and the result is then left unfilled.
            throw new DispatchException("Could not send response [" + getName() + "]", e);
        }
        // Content-Type is the only header recorded in the result.
        StringToStringsMap headers = new StringToStringsMap();
        headers.put("Content-Type", contentType);
        result.setMockResponse(this);
        result.setResponseHeaders(headers);
        result.setStatus(getResponseHttpStatus());
        result.setResponseContent(content);
        setMockResult(result);
        return result;
    }
}
