/*
 * Models one operation of a SOAP interface and derives everything about its messages from the
 * interface's parsed WSDL on each call, with no caching. getBindingOperation finds the binding
 * operation by the names stored in the config. getMessageParts walks the binding's SOAP and MIME
 * extensibility elements to list the header, body and attachment parts, resolving each one against
 * the schema type loader. createMessage hands those parts, plus the wrapping body element name for
 * RPC style, to SoapMessageBuilder. Requests are kept in a list that mirrors the config's request
 * elements in the same order, so list indexes and config indexes match.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.WsdlOperationConfig;
import com.eviware.soapui.config.WsdlRequestConfig;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlInterfaceDefinition;
import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.MessagePart.PartType;
import com.eviware.soapui.model.iface.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An operation of a SOAP interface: its binding operation in the interface's WSDL, its SOAP action,
 * the parts of its messages, samples of them, and its requests.
 */
public class WsdlOperation extends AbstractWsdlModelItem<WsdlOperationConfig> implements Operation {
    private static final Logger log = LoggerFactory.getLogger(WsdlOperation.class);

    private final WsdlInterface iface;
    /**
     * Wrappers of the config's request elements, index for index; removeRequest relies on this
     * pairing to delete the config element at the same position.
     */
    private final List<WsdlRequest> requests = new ArrayList<>();

    public WsdlOperation(WsdlInterface iface, WsdlOperationConfig config) {
        super(config, iface, "/soap_operation.svg");
        this.iface = iface;
        // Builds one WsdlRequest per stored request element, so the list starts aligned with the
        // config.
        for (WsdlRequestConfig requestConfig : config.getRequestList()) {
            requests.add(new WsdlRequest(this, requestConfig));
        }
    }

    @Override
    public WsdlInterface getInterface() {
        return iface;
    }

    /**
     * The SOAP action sent with requests; empty when the binding gives none.
     */
    public String getAction() {
        return getConfig().getAction() == null ? "" : getConfig().getAction();
    }

    @Override
    public List<WsdlRequest> getRequestList() {
        // Read-only view; callers change requests through addNewRequest and removeRequest, which
        // keep the config in step.
        return Collections.unmodifiableList(requests);
    }

    /**
     * A request to the interface's first endpoint with a sample of the input message.
     */
    public WsdlRequest addNewRequest(String name) {
        // The config element is created first, so the new wrapper and the list entry both point at
        // the element that will be saved.
        WsdlRequestConfig requestConfig = getConfig().addNewRequest();
        requestConfig.setName(name);
        String[] endpoints = iface.getEndpoints();
        // With no endpoints the request is left without one instead of failing.
        if (endpoints.length > 0) {
            requestConfig.setEndpoint(endpoints[0]);
        }
        // createRequest gives an empty string when the WSDL cannot be read, so the request is
        // still added, just with empty content.
        requestConfig.setRequest(createRequest(true));
        WsdlRequest request = new WsdlRequest(this, requestConfig);
        requests.add(request);
        // Listeners hear of the request only after it is in the list, so a listener that reads
        // getRequestList sees it.
        iface.fireInterfaceEvent(listener -> listener.requestAdded(request));
        return request;
    }

    public void removeRequest(WsdlRequest request) {
        // An unknown request gives -1 and is ignored, leaving both the list and the config
        // untouched.
        int index = requests.indexOf(request);
        if (index >= 0) {
            requests.remove(index);
            iface.fireInterfaceEvent(listener -> listener.requestRemoved(request));
            // Deleting the config element at the same index keeps list and config aligned; this
            // holds only because both were built and extended in the same order.
            getConfig().removeRequest(index);
        }
    }

    public BindingOperation getBindingOperation() throws Exception {
        // Resolved on every call from the interface definition, so a reloaded WSDL is seen without
        // refreshing this object.
        Binding binding = getDefinition().getDefinition().getBinding(iface.getBindingName());
        if (binding == null) {
            throw new IllegalStateException("The binding [" + iface.getBindingName() + "] is not in the WSDL");
        }
        // The input and output names tell apart overloaded operations that share a name in the
        // binding.
        BindingOperation operation = binding.getBindingOperation(getConfig().getBindingOperationName(),
                getConfig().getInputName(), getConfig().getOutputName());
        if (operation == null) {
            throw new IllegalStateException("The operation [" + getConfig().getBindingOperationName() + "] is not in the binding");
        }
        return operation;
    }

    public boolean isOneWay() {
        try {
            return getBindingOperation().getOperation().getOutput() == null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A sample request envelope; empty when the WSDL cannot be read. SampleXmlUtil's samples hold
     * optional elements too.
     */
    public String createRequest(boolean buildOptional) {
        return createMessage(true);
    }

    /**
     * A sample response envelope; empty when the WSDL cannot be read or the operation is one-way.
     */
    public String createResponse(boolean buildOptional) {
        return isOneWay() ? "" : createMessage(false);
    }

    /**
     * For RPC operations, the element that holds the parts of the request body.
     */
    public QName getRequestBodyElementQName() throws Exception {
        return getBodyElementQName(true);
    }

    public QName getResponseBodyElementQName() throws Exception {
        return getBodyElementQName(false);
    }

    public MessagePart[] getDefaultRequestParts() {
        // Never null: an unreadable WSDL logs an error and gives an empty array.
        return getMessageParts(true);
    }

    public MessagePart[] getDefaultResponseParts() {
        return getMessageParts(false);
    }

    private WsdlInterfaceDefinition getDefinition() throws Exception {
        return iface.getWsdlContext().getInterfaceDefinition();
    }

    private boolean isRpc() {
        // The style comes from the interface, so every operation of one interface is treated
        // alike.
        return WsdlInterface.STYLE_RPC.equals(iface.getStyle());
    }

    private String createMessage(boolean input) {
        try {
            // Only RPC messages get a wrapper element name; document style passes null and the
            // body parts are written as they are.
            return new SoapMessageBuilder(getDefinition().getSchemaTypeLoader()).buildSoapMessage(iface.getSoapVersion(),
                    getMessageParts(input), isRpc() ? getBodyElementQName(input) : null);
        } catch (Exception e) {
            // The error is logged and swallowed, so callers such as addNewRequest get an empty
            // string instead of an exception.
            log.error("Failed to build a sample message of [{}]: {}", getName(), e.toString());
            return "";
        }
    }

    /**
     * RPC: the operation's name (with "Response" for the output) in the namespace of the soap:body;
     * document style: the element of the first body part.
     */
    private QName getBodyElementQName(boolean input) throws Exception {
        BindingOperation operation = getBindingOperation();
        if (isRpc()) {
            String namespace = null;
            // If several SOAP 1.1 or 1.2 body elements appear, the last one's namespace wins;
            // other extensibility elements are skipped.
            for (Object element : extensibilityElements(operation, input)) {
                if (element instanceof SOAPBody body) {
                    namespace = body.getNamespaceURI();
                } else if (element instanceof SOAP12Body body) {
                    namespace = body.getNamespaceURI();
                }
            }
            // Example: operation getQuote whose soap:body has namespace urn:q gives
            // {urn:q}getQuote for input and {urn:q}getQuoteResponse for output; with no namespace
            // on the body, the WSDL's target namespace is used.
            return new QName(namespace != null ? namespace : getDefinition().getDefinition().getTargetNamespace(),
                    operation.getName() + (input ? "" : "Response"));
        }
        // Document style takes the element of the first body part; header and attachment parts are
        // passed over, and with no body part the result is null.
        for (MessagePart part : getMessageParts(input)) {
            if (part.getPartType() == PartType.CONTENT) {
                return ((WsdlContentPart) part).getPartElementName();
            }
        }
        return null;
    }

    private static List<?> extensibilityElements(BindingOperation operation, boolean input) {
        // A missing binding input or output yields an empty list, so callers can iterate without
        // null checks.
        if (input) {
            return operation.getBindingInput() == null ? List.of() : operation.getBindingInput().getExtensibilityElements();
        }
        return operation.getBindingOutput() == null ? List.of() : operation.getBindingOutput().getExtensibilityElements();
    }

    /**
     * The header parts, body parts and attachment parts of the input or output message, as its
     * binding sends them.
     */
    private MessagePart[] getMessageParts(boolean input) {
        try {
            BindingOperation operation = getBindingOperation();
            javax.wsdl.Operation portTypeOperation = operation.getOperation();
            // The abstract message comes from the port type operation, while the binding decides
            // where its parts go; with no input or output the message is null and addBodyParts
            // adds nothing.
            Message message = input ? (portTypeOperation.getInput() == null ? null : portTypeOperation.getInput().getMessage())
                    : (portTypeOperation.getOutput() == null ? null : portTypeOperation.getOutput().getMessage());
            List<MessagePart> parts = new ArrayList<>();
            // A fresh attachments map per call lets content types of one MIME part merge within
            // this message without carrying over to other calls.
            addParts(extensibilityElements(operation, input), message, parts, new LinkedHashMap<>());
            return parts.toArray(new MessagePart[0]);
        } catch (Exception e) {
            log.error("Failed to read the message parts of [{}]: {}", getName(), e.toString());
            return new MessagePart[0];
        }
    }

    private void addParts(List<?> elements, Message message, List<MessagePart> parts, Map<String, HttpAttachmentPart> attachments)
            throws Exception {
        // Parts are appended in the order the binding lists its elements, recursing into MIME
        // parts as they are met.
        for (Object element : elements) {
            if (element instanceof SOAPHeader header) {
                // A header names its own message, which may differ from the operation's message,
                // so it is looked up in the definition.
                addHeaderPart(header.getMessage(), header.getPart(), parts);
            } else if (element instanceof SOAP12Header header) {
                addHeaderPart(header.getMessage(), header.getPart(), parts);
            } else if (element instanceof SOAPBody body) {
                // The soap:body's part names decide which parts of the message go into the body.
                addBodyParts(message, body.getParts(), parts);
            } else if (element instanceof SOAP12Body body) {
                addBodyParts(message, body.getParts(), parts);
            } else if (element instanceof MIMEMultipartRelated related) {
                // Recurses into each MIME part, so a soap:body inside multipart/related is handled
                // like a top-level one, sharing the same parts list and attachments map.
                for (Object mimePart : related.getMIMEParts()) {
                    addParts(((MIMEPart) mimePart).getExtensibilityElements(), message, parts, attachments);
                }
            } else if (element instanceof MIMEContent content && content.getPart() != null) {
                // Several mime:content elements for one part, such as image/png and image/jpeg,
                // give a single attachment part listing both types; the part is added to the list
                // only when first seen.
                HttpAttachmentPart attachment = attachments.computeIfAbsent(content.getPart(), name -> {
                    HttpAttachmentPart part = new HttpAttachmentPart(name);
                    parts.add(part);
                    return part;
                });
                attachment.getContentTypes().add(content.getType());
            }
        }
    }

    private void addHeaderPart(QName messageName, String partName, List<MessagePart> parts) throws Exception {
        Message message = getDefinition().getDefinition().getMessage(messageName);
        // A header that names a missing message or part adds nothing instead of failing.
        Part part = message == null ? null : message.getPart(partName);
        if (part != null) {
            parts.add(contentPart(part, PartType.HEADER));
        }
    }

    private void addBodyParts(Message message, List<?> partNames, List<MessagePart> parts) throws Exception {
        if (message == null) {
            return;
        }
        // The part names from soap:body select and order the parts taken from the message.
        for (Object part : message.getOrderedParts(partNames)) {
            parts.add(contentPart((Part) part, PartType.CONTENT));
        }
    }

    private WsdlContentPart contentPart(Part part, PartType partType) throws Exception {
        SchemaTypeLoader loader = getDefinition().getSchemaTypeLoader();
        // An element-based part takes its schema type from the global element; if the loader does
        // not know the element, the type is null but the element name is kept.
        if (part.getElementName() != null) {
            SchemaGlobalElement element = loader.findElement(part.getElementName());
            return new WsdlContentPart(part.getName(), partType, element == null ? null : element.getType(), part.getElementName());
        }
        // A type-based part has no element name; a missing or unknown type name leaves the type
        // null.
        return new WsdlContentPart(part.getName(), partType, part.getTypeName() == null ? null : loader.findType(part.getTypeName()), null);
    }
}
