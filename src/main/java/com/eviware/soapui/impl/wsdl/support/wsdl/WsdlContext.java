/*
 * Supplies the WSDL-specific hooks of the generic definition context. Documents are fetched with a
 * UrlClientLoader, and a WsdlInterfaceDefinition is built from the URL and its collected parts.
 * The context also reports which further documents a given document refers to. The SOAP version
 * comes from the interface the context belongs to.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The WSDL of a SOAP interface: the WSDL document and the WSDL and schema documents it imports.
 */
public class WsdlContext extends AbstractDefinitionContext<WsdlInterface, UrlClientLoader, WsdlInterfaceDefinition> {

    public WsdlContext(String url, WsdlInterface iface) {
        super(url, iface);
    }

    public SoapVersion getSoapVersion() {
        return getInterface().getSoapVersion();
    }

    @Override
    protected WsdlInterfaceDefinition createDefinition(String url, Map<String, String> parts) throws Exception {
        return new WsdlInterfaceDefinition(url, parts);
    }

    @Override
    protected String getDefinitionType() {
        return WsdlInterfaceDefinition.WSDL_NAMESPACE;
    }

    @Override
    protected UrlClientLoader createLoader(String url) {
        return new UrlClientLoader(url);
    }

    /**
     * The locations of WSDL imports and of schema imports, includes and redefines.
     */
    @Override
    protected List<String> findReferences(String content) {
        // Locations are returned as written, relative ones unresolved; WSDL imports come first,
        // then schema imports, includes and redefines, in that order.
        List<String> references = new ArrayList<>();
        try {
            Document document = WsdlInterfaceDefinition.parseXml(content);
            addAttributes(document, WsdlInterfaceDefinition.WSDL_NAMESPACE, "import", "location", references);
            for (String name : List.of("import", "include", "redefine")) {
                addAttributes(document, XMLConstants.W3C_XML_SCHEMA_NS_URI, name, "schemaLocation", references);
            }
        } catch (Exception e) {
            // not XML: the definition itself reports it
        }
        // Content that does not parse as XML therefore yields an empty list rather than an
        // exception.
        return references;
    }

    private static void addAttributes(Document document, String namespace, String element, String attribute, List<String> values) {
        NodeList elements = document.getElementsByTagNameNS(namespace, element);
        for (int i = 0; i < elements.getLength(); i++) {
            String value = ((Element) elements.item(i)).getAttribute(attribute);
            // An element without the attribute gives an empty string and is skipped, as with a
            // schema import that names only a namespace.
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
    }
}
