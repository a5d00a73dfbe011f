package com.eviware.soapui.impl.wsdl.panels.request;

import com.eviware.soapui.impl.support.panels.AbstractRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.HeadersEditor;
import com.eviware.soapui.support.components.JXToolBar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a SOAP request: its operation and SOAP version beside the endpoint, and tabs for
 * its envelope as XML and its headers.
 */
public class WsdlRequestDesktopPanel<T extends AbstractWsdlModelItem<?>> extends AbstractRequestDesktopPanel<T, WsdlRequest> {
    private RSyntaxTextArea xmlEditor;

    public WsdlRequestDesktopPanel(T modelItem, WsdlRequest request) {
        super(modelItem, request);
        buildDesktopPanelUI();
    }

    @Override
    protected void addToolbarItemsAfterEndpoint(JXToolBar toolbar) {
        if (getRequest().getOperation() != null) {
            toolbar.addSpace(8);
            toolbar.addFixed(new JLabel(getRequest().getOperation().getName() + "  \u00b7  "
                    + getRequest().getOperation().getInterface().getSoapVersion())).setName("Operation");
        }
    }

    @Override
    protected JComponent buildRequestEditor() {
        JTabbedPane tabs = new JTabbedPane();
        xmlEditor = new RSyntaxTextArea(getRequest().getRequestContent());
        xmlEditor.setName("RequestXml");
        xmlEditor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
        xmlEditor.setCodeFoldingEnabled(true);
        xmlEditor.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                getRequest().setRequestContent(xmlEditor.getText());
            }
        });
        tabs.addTab("XML", new RTextScrollPane(xmlEditor));
        tabs.addTab("Headers", new HeadersEditor(getRequest().getRequestHeaders(), getRequest()::setRequestHeaders));
        return tabs;
    }
}
