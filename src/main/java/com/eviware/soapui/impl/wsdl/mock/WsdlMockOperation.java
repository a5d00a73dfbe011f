/*
 * Models a SOAP virtual operation stored in a MockOperationConfig. It wraps each stored response
 * in a WsdlMockResponse and keeps that list in the same order as the config's response list. The
 * WSDL operation is resolved through the project on every call, by the stored interface and
 * operation names. WsdlMockService routes requests here using the SOAP action and body element
 * derived from that operation. dispatchRequest then answers with the response named as default.
 * Adding or removing a response fires MOCK_RESPONSES_PROPERTY with the response as the new or old
 * value.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.BaseMockResponseConfig;
import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A SOAP virtual operation: the operation of a SOAP interface it answers, by name, and its
 * responses, of which the default one answers.
 */
public class WsdlMockOperation extends AbstractWsdlModelItem<MockOperationConfig> implements MockOperation<RestMockRequest, WsdlMockResponse> {
    public static final String MOCK_RESPONSES_PROPERTY = WsdlMockOperation.class.getName() + "@mockResponses";

    private final WsdlMockService mockService;
    /**
     * Same order as the config's response list; removeMockResponse relies on this to remove both
     * entries at one index.
     */
    private final List<WsdlMockResponse> mockResponses = new ArrayList<>();

    public WsdlMockOperation(WsdlMockService mockService, MockOperationConfig config) {
        super(config, mockService, "/soap_virt_operation.png");
        this.mockService = mockService;
        for (BaseMockResponseConfig responseConfig : config.getResponseList()) {
            mockResponses.add(new WsdlMockResponse(this, responseConfig));
        }
    }

    @Override
    public WsdlMockService getMockService() {
        return mockService;
    }

    /**
     * Null when the project no longer has the interface or its operation.
     */
    @Override
    public WsdlOperation getOperation() {
        // The names are looked up on each call, so the result follows the project's current
        // interfaces. An interface that is not a WsdlInterface also gives null.
        return mockService.getProject().getInterfaceByName(String.valueOf(getConfig().getInterface())) instanceof WsdlInterface iface
                ? iface.getOperationByName(String.valueOf(getConfig().getOperation())) : null;
    }

    public SoapVersion getSoapVersion() {
        WsdlOperation operation = getOperation();
        // Without an operation SOAP 1.1 is assumed, which decides the content type
        // WsdlMockResponse sends.
        return operation == null ? SoapVersion.Soap11 : operation.getInterface().getSoapVersion();
    }

    public String getSoapAction() {
        WsdlOperation operation = getOperation();
        // An empty action makes WsdlMockService skip this operation when matching by action,
        // leaving only the body element to route by.
        return operation == null ? "" : operation.getAction();
    }

    /**
     * The element the operation's requests carry in their body; null when unknown.
     */
    public QName getRequestBodyElementQName() {
        // Any exception while the operation works out its element becomes null, so routing by body
        // element then skips this operation.
        try {
            WsdlOperation operation = getOperation();
            return operation == null ? null : operation.getRequestBodyElementQName();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<WsdlMockResponse> getMockResponses() {
        // Read-only view; changes must go through addNewMockResponse and removeMockResponse so the
        // config stays in step.
        return Collections.unmodifiableList(mockResponses);
    }

    @Override
    public WsdlMockResponse getMockResponseByName(String name) {
        // Returns the first response with the name, or null; with duplicate names the earlier
        // response always wins.
        return mockResponses.stream().filter(response -> response.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public String getDefaultResponse() {
        return getConfig().getDefaultResponse();
    }

    /**
     * The first response of an operation also becomes its default.
     */
    public WsdlMockResponse addNewMockResponse(String name, String content) {
        BaseMockResponseConfig responseConfig = getConfig().addNewResponse();
        responseConfig.setName(name);
        responseConfig.setResponseContent(content);
        WsdlMockResponse response = new WsdlMockResponse(this, responseConfig);
        mockResponses.add(response);
        // For example, adding "Response 1" to an empty operation makes it the default, while a
        // second add leaves the default unchanged.
        if (mockResponses.size() == 1) {
            getConfig().setDefaultResponse(name);
        }
        notifyPropertyChanged(MOCK_RESPONSES_PROPERTY, null, response);
        return response;
    }

    @Override
    public void removeMockResponse(GenericMockResponse response) {
        // indexOf uses equals, so a response not in the list changes nothing and fires nothing.
        // The stored default name is left as it is.
        int index = mockResponses.indexOf(response);
        if (index >= 0) {
            mockResponses.remove(index);
            getConfig().removeResponse(index);
            notifyPropertyChanged(MOCK_RESPONSES_PROPERTY, response, null);
        }
    }

    /**
     * Answers with the default response; without one the answer is an HTTP error.
     */
    public MockResult<RestMockRequest, WsdlMockResponse> dispatchRequest(RestMockRequest request) throws Exception {
        MockResult<RestMockRequest, WsdlMockResponse> result = new MockResult<>(request);
        result.setMockOperation(this);
        // The default is looked up by name on every request, using the first response with that
        // name.
        WsdlMockResponse response = getMockResponseByName(String.valueOf(getDefaultResponse()));
        // The error is sent to the client and also recorded as status 500 in the result, which
        // then holds no response.
        if (response == null) {
            result.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            request.getHttpResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "No response in virtual operation [" + getName() + "]");
        } else {
            response.execute(request, result);
        }
        return result;
    }
}
