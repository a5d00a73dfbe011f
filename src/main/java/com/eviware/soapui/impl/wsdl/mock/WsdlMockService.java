/*
 * Holds the SOAP virtual operations of a service and routes each incoming request to one of them.
 * createMockResult reads the SOAP action from the HTTP request and the first Body child from its
 * content, then picks an operation through findMockOperation. That operation answers the request,
 * or a 404 is sent when none matches. Operations are built from the stored config at construction,
 * and new ones are made only from a WsdlOperation. Adding one fires MOCK_OPERATIONS_PROPERTY with
 * the new operation.
 */
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.MockOperationConfig;
import com.eviware.soapui.config.MockServiceConfig;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.headervalidator.AbstractHeaderValidatorContainer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A SOAP virtual service: its operations, each answering the requests of one operation of a SOAP
 * interface, told apart by their SOAP action or else by the element in their body.
 */
public class WsdlMockService extends AbstractHttpMockService<WsdlMockOperation, MockServiceConfig> {
    public static final String MOCK_OPERATIONS_PROPERTY = WsdlMockService.class.getName() + "@mockOperations";
    /**
     * Captures the action parameter's value without quotes. For
     * application/soap+xml;action="urn:Get", ";\s*action=" matches, the optional quote is
     * consumed, and group 1 is urn:Get, stopping at the closing quote.
     */
    private static final Pattern ACTION_PARAMETER = Pattern.compile(";\\s*action=\"?([^\";]*)");

    private final WsdlProject project;
    /**
     * Same order as the config's operation list; when several operations match, the earlier one
     * wins.
     */
    private final List<WsdlMockOperation> mockOperations = new ArrayList<>();

    public WsdlMockService(WsdlProject project, MockServiceConfig config) {
        super(config, project, "/soap_virt_service.png");
        this.project = project;
        for (MockOperationConfig operationConfig : config.getMockOperationList()) {
            mockOperations.add(new WsdlMockOperation(this, operationConfig));
        }
    }

    public WsdlProject getProject() {
        return project;
    }

    @Override
    public List<WsdlMockOperation> getMockOperationList() {
        return Collections.unmodifiableList(mockOperations);
    }

    @Override
    public WsdlMockOperation addNewMockOperation(Operation operation) {
        // The cast throws ClassCastException for any operation that is not a WsdlOperation.
        WsdlOperation wsdlOperation = (WsdlOperation) operation;
        MockOperationConfig operationConfig = getConfig().addNewMockOperation();
        operationConfig.setName(wsdlOperation.getName());
        operationConfig.setInterface(wsdlOperation.getInterface().getName());
        // These stored names are what WsdlMockOperation.getOperation looks up later to find the
        // WSDL operation.
        operationConfig.setOperation(wsdlOperation.getName());
        WsdlMockOperation mockOperation = new WsdlMockOperation(this, operationConfig);
        mockOperations.add(mockOperation);
        notifyPropertyChanged(MOCK_OPERATIONS_PROPERTY, null, mockOperation);
        return mockOperation;
    }

    @Override
    public MockRequest createMockRequest(HttpServletRequest request, HttpServletResponse response, WsdlMockRunContext context) throws Exception {
        // SOAP requests are wrapped as RestMockRequest, which supplies the request content and
        // HTTP response used in createMockResult.
        return new RestMockRequest(request, response, context, this);
    }

    /**
     * A request that no operation takes gets 404.
     */
    @Override
    public MockResult createMockResult(MockRequest mockRequest) throws Exception {
        RestMockRequest request = (RestMockRequest) mockRequest;
        // Both keys are computed for every request, even when the action alone would be enough.
        WsdlMockOperation operation = findMockOperation(soapAction(request.getHttpRequest()), bodyElement(request.getRequestContent()));
        if (operation != null) {
            return operation.dispatchRequest(request);
        }
        MockResult<RestMockRequest, WsdlMockResponse> result = new MockResult<>(request);
        result.setStatus(HttpServletResponse.SC_NOT_FOUND);
        // The 404 is sent here and also recorded in the result, which carries no operation or
        // response.
        request.getHttpResponse().sendError(HttpServletResponse.SC_NOT_FOUND, "No virtual operation for this request");
        return result;
    }

    /**
     * The first operation of the SOAP action, else the first of the body element.
     */
    private WsdlMockOperation findMockOperation(String soapAction, QName bodyElement) {
        // An action match beats a body element match: an operation with action urn:A takes a
        // request whose SOAPAction is urn:A even if the body element belongs to another operation.
        // Operations with an empty action never match by action, and a null body element matches
        // nothing.
        return mockOperations.stream()
                .filter(operation -> !operation.getSoapAction().isEmpty() && operation.getSoapAction().equals(soapAction))
                .findFirst()
                .orElseGet(() -> mockOperations.stream()
                        .filter(operation -> bodyElement != null && bodyElement.equals(operation.getRequestBodyElementQName()))
                        .findFirst().orElse(null));
    }

    /**
     * SOAP 1.1 sends the action as the SOAPAction header, SOAP 1.2 as the action parameter of the
     * content type.
     */
    private static String soapAction(HttpServletRequest request) {
        String header = request.getHeader("SOAPAction");
        if (header != null) {
            // Strips one leading and one trailing quote, so "urn:A" becomes urn:A. A header that
            // is present, even an empty one, is used and the content type is not read.
            return header.replaceAll("^\"|\"$", "");
        }
        // A missing content type is read as empty text, so no action parameter is found and null
        // is returned.
        Matcher parameter = ACTION_PARAMETER.matcher(Objects.toString(request.getContentType(), ""));
        return parameter.find() ? parameter.group(1) : null;
    }

    /**
     * The first element in the envelope's Body; null when there is none or the content is no XML.
     */
    private static QName bodyElement(String content) {
        try {
            XMLStreamReader reader = XMLInputFactory.newFactory().createXMLStreamReader(new StringReader(content));
            boolean inBody = false;
            while (reader.hasNext()) {
                // Body is matched by local name only, so it works for either SOAP version. For
                // Envelope, Header, Body, GetX: Header sets inBody false, Body sets it true, and
                // GetX is returned as the next start element.
                if (reader.next() == XMLStreamConstants.START_ELEMENT) {
                    if (inBody) {
                        return reader.getName();
                    }
                    inBody = "Body".equals(reader.getLocalName());
                }
            }
        } catch (XMLStreamException e) {
            // not an envelope
        }
        return null;
    }

    /**
     * By the SOAP action alone, as the body is not read here.
     */
    @Override
    public boolean hasMatchingOperation(HttpServletRequest request, WsdlMockRunContext context) {
        // With a null body element only action matches count, so a request told apart only by its
        // body element gets false here.
        return findMockOperation(soapAction(request), null) != null;
    }

    @Override
    public String getAnalyticsTypeString() {
        return "SOAP";
    }

    @Override
    public AbstractHeaderValidatorContainer getHeaderValidatorContainer() {
        // No header validator container is provided; callers receive null.
        return null;
    }

    @Override
    public WsdlMockOperation addMockOperationFromResult(MockResult mockResult) {
        throw new UnsupportedOperationException("SOAP virtual operations are made from an operation of a SOAP interface");
    }

    @Override
    public List<WsdlMockOperation> addNewPopulatedMockOperation(Operation associatedOperation) {
        throw new UnsupportedOperationException("SOAP virtual operations are made from an operation of a SOAP interface");
    }
}
