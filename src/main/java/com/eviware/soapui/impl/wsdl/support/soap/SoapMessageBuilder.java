/*
 * Builds the text of a sample SOAP envelope for a list of message parts. Each content part becomes
 * a sample fragment, appended in part order to the header or body buffer. The body is wrapped in
 * the RPC element when one is given, and the envelope is put together as a string. It is then
 * parsed and pretty printed, which throws an XmlException if a fragment makes it malformed.
 */
package com.eviware.soapui.impl.wsdl.support.soap;

import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.MessagePart.ContentPart;
import com.eviware.soapui.model.iface.MessagePart.PartType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xsd2inst.SampleXmlUtil;

/**
 * Builds sample SOAP messages: an envelope with a sample of each header part in the header and of
 * each content part in the body, the latter within the RPC element for RPC operations. Samples
 * come from XmlBeans' SampleXmlUtil and hold every element the schema allows.
 */
public class SoapMessageBuilder {
    private final SchemaTypeLoader schemaTypeLoader;

    public SoapMessageBuilder(SchemaTypeLoader schemaTypeLoader) {
        this.schemaTypeLoader = schemaTypeLoader;
    }

    /**
     * @param rpcElement the element around the body parts, null for document style
     */
    public String buildSoapMessage(SoapVersion version, MessagePart[] parts, QName rpcElement) throws XmlException {
        StringBuilder header = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (MessagePart part : parts) {
            // Parts that are not content parts add nothing.
            if (part instanceof ContentPart contentPart) {
                (part.getPartType() == PartType.HEADER ? header : body).append(sample(contentPart));
            }
        }
        if (rpcElement != null) {
            // The RPC element gets the prefix rpc and its own namespace declaration; no default
            // namespace is declared, so unprefixed body parts stay in no namespace inside it.
            body.insert(0, "<rpc:" + rpcElement.getLocalPart() + " xmlns:rpc=\"" + rpcElement.getNamespaceURI() + "\">")
                    .append("</rpc:").append(rpcElement.getLocalPart()).append('>');
        }
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + version.getEnvelopeNamespace() + "\"><soapenv:Header>"
                + header + "</soapenv:Header><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
        return XmlObject.Factory.parse(envelope).xmlText(new XmlOptions().setSavePrettyPrint());
    }

    private String sample(ContentPart part) {
        QName elementName = part.getPartElementName();
        // Element parts are sampled from the global element found in the loader; an element the
        // loader does not know becomes an empty element in its namespace.
        if (elementName != null) {
            SchemaGlobalElement element = schemaTypeLoader.findElement(elementName);
            return element != null ? SampleXmlUtil.createSampleForType(element)
                    : "<ns:" + elementName.getLocalPart() + " xmlns:ns=\"" + elementName.getNamespaceURI() + "\"/>";
        }
        // A part with neither an element nor a type becomes an empty element named after the part.
        if (part.getSchemaType() == null) {
            return "<" + part.getName() + "/>";
        }
        // Type samples come back wrapped in xml-fragment, and both ends are renamed to the part.
        // For part amount, <xml-fragment>5</xml-fragment> becomes <amount>5</amount> and
        // <xml-fragment/> becomes <amount/>.
        return SampleXmlUtil.createSampleForType(part.getSchemaType()).replaceFirst("^<xml-fragment", "<" + part.getName())
                .replaceFirst("xml-fragment>$", part.getName() + ">");
    }
}
