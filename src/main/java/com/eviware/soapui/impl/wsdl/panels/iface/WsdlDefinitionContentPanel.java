/*
 * Builds the WSDL view. The header label names the SOAP version, the style and the binding. For
 * each loaded document, a streaming pass over its XML adds a node to the outline whose children
 * are the document's top-level elements and, below them, their named children. Every item records
 * the document's tab and a zero-based line number. A document that fails to parse keeps whatever
 * part of its outline was built before the error.
 */
package com.eviware.soapui.impl.wsdl.panels.iface;

import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.support.UISupport;

import java.io.StringReader;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WSDL of a SOAP interface and the documents it imports, with an outline of each document's
 * top-level elements (messages, port types, bindings, services, schema components) and the named
 * elements within them, such as operations and ports.
 */
public class WsdlDefinitionContentPanel extends AbstractDefinitionContentPanel<WsdlInterface> {
    private static final Logger log = LoggerFactory.getLogger(WsdlDefinitionContentPanel.class);

    public WsdlDefinitionContentPanel(WsdlInterface iface) {
        super(iface, new JLabel(iface.getSoapVersion() + "  \u00b7  " + iface.getStyle() + " style  \u00b7  binding "
                + iface.getBindingName().getLocalPart()));
    }

    @Override
    public String getViewName() {
        return "WSDL";
    }

    @Override
    protected JLabel getHelpLinkLabel() {
        return UISupport.createLabelLink("/projects/ui/soap/interface/index.html", "Learn about SOAP APIs");
    }

    @Override
    protected void initInspectionTree(String url, String definitionContent) {
        // The items point at the last tab in partTabs, so the document's tab must be added before
        // this method is called.
        int tab = partTabs.getTabCount() - 1;
        DefaultMutableTreeNode document = new DefaultMutableTreeNode(new BaseInspectItem(url, "", tab, 0));
        rootNode.add(document);
        try {
            XMLInputFactory factory = XMLInputFactory.newFactory();
            // DTD support is turned off, so DOCTYPE declarations and their entities are not
            // processed.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(definitionContent));
            DefaultMutableTreeNode parent = null;
            // Counts the elements currently open. Depth 1 is the root, 2 its children, and 3 their
            // children.
            int depth = 0;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamReader.START_ELEMENT) {
                    depth++;
                    String name = reader.getAttributeValue(null, "name");
                    // The label is the local name, plus the name attribute when there is one. For
                    // example, <wsdl:operation name="GetQuote"> gives "operation GetQuote". The
                    // parser's line numbers start at 1, so 1 is subtracted to make them start at
                    // 0.
                    BaseInspectItem item = new BaseInspectItem(reader.getLocalName() + (name == null ? "" : " " + name), "",
                            tab, reader.getLocation().getLineNumber() - 1);
                    if (depth == 2) {
                        parent = new DefaultMutableTreeNode(item);
                        document.add(parent);
                    } else if (depth == 3 && name != null) {
                        parent.add(new DefaultMutableTreeNode(item));
                    }
                } else if (event == XMLStreamReader.END_ELEMENT) {
                    depth--;
                }
            }
        } catch (XMLStreamException e) {
            // Parsing stops at the first error. The nodes added so far stay in the tree, and only
            // a warning is logged.
            log.warn("Failed to outline [{}]: {}", url, e.toString());
        }
    }
}
