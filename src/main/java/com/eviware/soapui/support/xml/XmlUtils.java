/*
 * Static helpers around XMLBeans: a cheap check for XML-looking text, and two parsers that build
 * an XmlObject from a string or from a DOM node.
 */
package com.eviware.soapui.support.xml;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Node;

public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * True for text framed as an XML element; the content is not parsed.
     */
    public static boolean seemsToBeXml(String content) {
        if (content == null) {
            return false;
        }
        String text = content.trim();
        // After trimming, " <a/> " passes, while "<a>text" fails because it does not end with ">".
        return text.startsWith("<") && text.endsWith(">");
    }

    public static XmlObject createXmlObject(String xml) throws XmlException {
        return XmlObject.Factory.parse(xml);
    }

    public static XmlObject createXmlObject(Node node) throws XmlException {
        return XmlObject.Factory.parse(node);
    }
}
