/*
 * An editor panel for a GraphQL request, generic in the model item it is shown for. Its request
 * editor is a tabbed pane with a syntax text area for the operation document and a headers editor.
 * Both write every change straight back to the request.
 */
package com.eviware.soapui.impl.graphql.panels.request;

import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.support.panels.AbstractRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.HeadersEditor;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a GraphQL request, or of a step's: its operation document and its headers.
 */
public class GraphQLRequestDesktopPanel<T extends AbstractWsdlModelItem<?>> extends AbstractRequestDesktopPanel<T, GraphQLRequest> {

    public GraphQLRequestDesktopPanel(T modelItem, GraphQLRequest request) {
        super(modelItem, request);
        // buildRequestEditor reads getRequest(), so the UI is built only after the superclass
        // constructor has run.
        buildDesktopPanelUI();
    }

    @Override
    protected JComponent buildRequestEditor() {
        JTabbedPane tabs = new JTabbedPane();
        RSyntaxTextArea query = new RSyntaxTextArea(getRequest().getRequestContent());
        query.setName("RequestBody");
        // Paired-character insertion is turned off, so typing "{" or "(" does not add a closing
        // character.
        query.setInsertPairedCharacters(false);
        query.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // Every document change copies the whole text into the request, so the request
                // content follows each keystroke.
                getRequest().setRequestContent(query.getText());
            }
        });
        tabs.addTab("Query", new RTextScrollPane(query));
        tabs.addTab("Headers", new HeadersEditor(getRequest().getRequestHeaders(), getRequest()::setRequestHeaders));
        return tabs;
    }
}
