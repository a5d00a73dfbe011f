/*
 * Puts one collapsible "Message" inspector into the panel. The inspector wraps tabs whose XML tab
 * is a syntax-highlighted text area. The inspector panel and the tabs are both created on first
 * use and reused afterwards, so a subclass that overrides buildInspector or buildContentPanel
 * still gets the same instances. Every change to the text writes the whole text back through
 * MockResponseXmlDocument.
 */
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.ExpandablePanelInspector;
import com.eviware.soapui.support.components.JComponentInspector;
import com.eviware.soapui.support.components.JInspectorPanel;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Edits the XML of a SOAP virtual response; edits go straight into the response. The message
 * tabs are shown in inspectors, which a subclass may arrange.
 */
public class WsdlMockResponseMessageEditor extends MockResponseMessageEditor {
    private final MockResponseXmlDocument document;
    private JInspectorPanel inspectorPanel;
    private JTabbedPane inputTabs;

    public WsdlMockResponseMessageEditor(MockResponseXmlDocument document) {
        this.document = document;
        // This runs from the constructor, so an override of buildContentPanel runs before the
        // subclass's own fields are assigned.
        add(buildContentPanel());
    }

    protected JComponent buildContentPanel() {
        return getInspectorPanel().getComponent();
    }

    protected ExpandablePanelInspector buildInspector() {
        ExpandablePanelInspector inspector = new ExpandablePanelInspector();
        inspector.addInspector(new JComponentInspector<>(getInputTabs(), "Message", "The response message", true));
        return inspector;
    }

    public JInspectorPanel getInspectorPanel() {
        if (inspectorPanel == null) {
            // The first caller creates the panel, and every later call returns that same panel.
            inspectorPanel = buildInspector();
        }
        return inspectorPanel;
    }

    /**
     * The tabs of the message, its XML first.
     */
    public JTabbedPane getInputTabs() {
        if (inputTabs == null) {
            // The text is read from the response once, when the tabs are first built. 20 rows by
            // 60 columns sets the area's preferred size.
            RSyntaxTextArea xml = new RSyntaxTextArea(document.getXml(), 20, 60);
            xml.setName("XML");
            xml.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
            xml.getDocument().addDocumentListener(new DocumentListenerAdapter() {
                @Override
                public void update(Document changed) {
                    // Every insertion or removal copies the full text into the response.
                    document.setXml(xml.getText());
                }
            });
            inputTabs = new JTabbedPane();
            inputTabs.addTab("XML", new RTextScrollPane(xml));
        }
        return inputTabs;
    }
}
