/*
 * Adds XML storage to an ArrayList of strings: toXml writes each element as an entry under one
 * root, and fromXml parses such text back into a new list. Null elements are written as empty
 * entries, so they come back as empty strings rather than null.
 */
package com.eviware.soapui.support.types;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A list of strings that can be stored as XML: {@code <strings><entry>a</entry>...</strings>}.
 */
public class StringList extends ArrayList<String> {
    private static final String ROOT = "strings";
    private static final String ENTRY = "entry";

    public StringList() {
    }

    public StringList(Object[] values) {
        for (Object value : values) {
            // Null array elements stay null; anything else is stored as its toString() text.
            add(value == null ? null : value.toString());
        }
    }

    public String[] toStringArray() {
        return toArray(new String[0]);
    }

    public static StringList fromXml(String xml) throws Exception {
        StringList result = new StringList();
        // Null or whitespace-only input yields an empty list without any parsing.
        if (xml == null || xml.isBlank()) {
            return result;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Any DOCTYPE in the input makes parsing fail with an exception, so neither DTDs nor
        // entity declarations are processed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // Matching covers all descendants in document order, not only direct children, and the
        // root's name is not checked; for example,
        // "<x><entry>a</entry><y><entry>b</entry></y></x>" gives [a, b].
        NodeList entries = document.getDocumentElement().getElementsByTagName(ENTRY);
        for (int i = 0; i < entries.getLength(); i++) {
            // The text of any elements nested inside an entry is concatenated into the value.
            result.add(entries.item(i).getTextContent());
        }
        return result;
    }

    public String toXml() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(ROOT);
            document.appendChild(root);
            for (String value : this) {
                Element entry = document.createElement(ENTRY);
                // Null becomes an empty entry here, which is why it reads back as "".
                entry.setTextContent(value == null ? "" : value);
                root.appendChild(entry);
            }
            var transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration, the output begins directly with the root element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            // Checked parser and transformer exceptions surface unchecked, so toXml declares none.
            throw new IllegalStateException("Failed to write string list as XML", e);
        }
    }
}
