/*
 * Edits a SOAP request through an XML tab, an optional Form tab and a Headers tab, all kept in
 * step with the request. The XML area writes each edit into the request, and a request-property
 * listener writes request changes back into the area; the updating flag stops the two from feeding
 * each other. The form exists only when the request has an operation. It writes its XML into the
 * request on every change and is reloaded from the request each time its tab is selected. release
 * detaches what this panel registered.
 */
package com.eviware.soapui.impl.wsdl.panels.request;

import com.eviware.soapui.impl.support.panels.AbstractRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.HeadersEditor;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.editor.views.xml.form2.support.FormEditorPanel;
import com.eviware.soapui.support.editor.views.xml.form2.wsdl.WsdlMessageFormEditorModel;
import com.eviware.soapui.support.xml.XmlUtils;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a SOAP request: its operation and SOAP version beside the endpoint, and tabs for
 * its envelope as XML, as a form of its parts (each edit written into the XML) and its headers.
 * A form shown for XML that does not parse offers a sample message in its place.
 */
public class WsdlRequestDesktopPanel<T extends AbstractWsdlModelItem<?>> extends AbstractRequestDesktopPanel<T, WsdlRequest> {
    private final PropertyChangeListener contentListener = evt -> showContent();
    private RSyntaxTextArea xmlEditor;
    private WsdlMessageFormEditorModel<WsdlRequest> formModel;
    private FormEditorPanel formPanel;
    /**
     * True only while showContent sets the area's text. This keeps the document events that
     * setText raises from being written back into the request.
     */
    private boolean updating;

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
                if (!updating) {
                    getRequest().setRequestContent(xmlEditor.getText());
                }
            }
        });
        // Added here and removed in release. This is how content set by the form or by other code
        // reaches the XML area.
        getRequest().addPropertyChangeListener(WsdlRequest.REQUEST_PROPERTY, contentListener);
        tabs.addTab("XML", new RTextScrollPane(xmlEditor));
        if (getRequest().getOperation() != null) {
            formModel = new WsdlMessageFormEditorModel<>(getRequest(), getRequest().getOperation(), true);
            // Every form change stores the form's complete XML as the request content.
            formModel.addChangeListener(() -> getRequest().setRequestContent(formModel.getXml()));
            formPanel = new FormEditorPanel(formModel);
            tabs.addTab("Form", formPanel);
            // The form is loaded on each switch to its tab, so it shows edits made in the XML tab
            // in the meantime.
            tabs.addChangeListener(e -> {
                if (tabs.getSelectedComponent() == formPanel) {
                    showForm();
                }
            });
        }
        tabs.addTab("Headers", new HeadersEditor(getRequest().getRequestHeaders(), getRequest()::setRequestHeaders));
        return tabs;
    }

    private void showContent() {
        // When the area already shows the content, for example because the change came from typing
        // in it, setText is skipped and the text is left alone.
        if (!Objects.equals(xmlEditor.getText(), getRequest().getRequestContent())) {
            updating = true;
            xmlEditor.setText(getRequest().getRequestContent());
            updating = false;
        }
    }

    private void showForm() {
        String content = getRequest().getRequestContent();
        // The model is reloaded only when the request content differs from the XML the model last
        // held. If after loading the model holds XML but the content does not parse, the request
        // takes the model's XML in place of the unparseable content.
        if (!Objects.equals(content, formModel.getCashedXml())) {
            formModel.setXml(content);
            if (formModel.getCashedXml() != null && !parses(content)) {
                getRequest().setRequestContent(formModel.getCashedXml());
            }
        }
        // The form is rebuilt on every tab switch, even when the XML has not changed.
        formPanel.rebuild();
    }

    private static boolean parses(String xml) {
        try {
            XmlUtils.createXmlObject(xml);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean release() {
        getRequest().removePropertyChangeListener(WsdlRequest.REQUEST_PROPERTY, contentListener);
        // formModel is null when the request has no operation, because no form was built.
        if (formModel != null) {
            formModel.release();
        }
        return super.release();
    }
}
