/*
 * Base desktop panel for editing and sending one request. buildToolbar and buildViewContainer
 * create the UI; the endpoint field writes every edit straight into the request, and Send submits
 * it on a pool thread. The response on the right is refreshed by a listener on the request's
 * response property, not by send, so any change of response updates it. release removes that
 * listener.
 */
package com.eviware.soapui.impl.support.panels;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.panels.assertions.AssertionsPanel;
import com.eviware.soapui.impl.wsdl.submit.transports.http.BaseHttpResponse;
import com.eviware.soapui.impl.wsdl.teststeps.TestRequest;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.onboarding.EntryRegistry;
import com.eviware.soapui.support.onboarding.EntryType;
import com.eviware.soapui.ui.readydialog.support.EditorType;
import com.eviware.soapui.ui.support.ModelItemHeaderDesktopPanel;
import com.welvitro.ready.core.ThreadPools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a request: Send and the endpoint in the toolbar, the request editor of the
 * subclass on the left and the last response (status, time, body and headers) on the right. The
 * panel shows a request of an API, or the request of a step when its item is the step.
 */
public abstract class AbstractRequestDesktopPanel<T extends AbstractWsdlModelItem<?>, R extends AbstractWsdlModelItem<?> & Request>
        extends ModelItemHeaderDesktopPanel<T> {
    private final R request;
    private final JLabel status = new JLabel(" ");
    private final RSyntaxTextArea responseBody = new RSyntaxTextArea();
    private final DefaultTableModel responseHeaders = new DefaultTableModel(new Object[] {"Header", "Value"}, 0);
    /**
     * Kept in a field so release removes the same instance; invokeLater moves the update onto the
     * Swing event thread, since the property may change on the pool thread that sends.
     */
    private final PropertyChangeListener responseListener = evt -> UISupport.invokeLater(this::showResponse);
    private JTextField endpointField;
    private JButton sendButton;

    protected AbstractRequestDesktopPanel(T modelItem, R request) {
        super(modelItem);
        this.request = request;
        request.addPropertyChangeListener(Request.RESPONSE_PROPERTY, responseListener);
    }

    public R getRequest() {
        return request;
    }

    @Override
    protected EditorType getEditorType() {
        // A panel whose item is a step counts as a test step editor; any other counts as an API
        // request editor.
        return getModelItem() instanceof WsdlTestStep ? EditorType.TestStep : EditorType.ApiRequest;
    }

    @Override
    protected Component buildToolbar() {
        JXToolBar toolbar = UISupport.createToolbar();
        // sendButton is created only here, so send must not run before the toolbar is built.
        sendButton = toolbar.addFixed(new JButton("Send"));
        sendButton.setToolTipText("Sends the request");
        sendButton.addActionListener(e -> send());
        toolbar.addSpace(8);
        addToolbarItems(toolbar);
        endpointField = new JTextField(request.getEndpoint(), 30);
        endpointField.setName("Endpoint");
        // Every edit, keystroke by keystroke, is written into the request's endpoint.
        endpointField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                request.setEndpoint(endpointField.getText());
            }
        });
        toolbar.add(endpointField);
        addToolbarItemsAfterEndpoint(toolbar);
        return toolbar;
    }

    @Override
    protected Component buildViewContainer() {
        responseBody.setEditable(false);
        responseBody.setName("ResponseBody");
        JTabbedPane responseTabs = new JTabbedPane();
        responseTabs.addTab("Body", new RTextScrollPane(responseBody));
        JTable headersTable = new JTable(responseHeaders);
        headersTable.setName("ResponseHeaders");
        // Disabled so the header rows can be read but not edited.
        headersTable.setEnabled(false);
        responseTabs.addTab("Headers", new JScrollPane(headersTable));
        String id = getModelItem().getId();
        // Only a test request whose step takes assertions gets the Assertions tab.
        if (request instanceof TestRequest testRequest && testRequest.getTestStep() instanceof Assertable) {
            AssertionsPanel assertions = new AssertionsPanel((WsdlTestStep & Assertable) testRequest.getTestStep());
            responseTabs.addTab("Assertions", assertions);
            // The label becomes the tab's title component and selects the tab when pressed; it and
            // the panel are registered under the model item's id plus a suffix.
            JLabel opener = new JLabel("Assertions");
            opener.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    responseTabs.setSelectedComponent(assertions);
                }
            });
            responseTabs.setTabComponentAt(responseTabs.getTabCount() - 1, opener);
            EntryRegistry.register(EntryType.PANEL, id + "_AssertionsPanel", assertions);
            EntryRegistry.register(EntryType.PANEL_OPENER, id + "_AssertionsPanel", opener);
        }
        status.setName("ResponseStatus");
        JPanel responsePanel = new JPanel(new BorderLayout());
        responsePanel.add(status, BorderLayout.NORTH);
        responsePanel.add(responseTabs, BorderLayout.CENTER);
        JComponent requestEditor = buildRequestEditor();
        EntryRegistry.register(EntryType.PANEL, id + "_RequestEditor", requestEditor);
        EntryRegistry.register(EntryType.PANEL, id + "_ResponseEditor", responsePanel);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, requestEditor, responsePanel);
        // Extra width is shared equally between the request and the response.
        split.setResizeWeight(0.5);
        split.setBorder(null);
        // Shows a response the request already holds when the panel opens.
        showResponse();
        return split;
    }

    /**
     * The editor of the request's own parts (parameters, headers, body and so on).
     */
    protected abstract JComponent buildRequestEditor();

    /**
     * Toolbar items between Send and the endpoint.
     */
    protected void addToolbarItems(JXToolBar toolbar) {
    }

    protected void addToolbarItemsAfterEndpoint(JXToolBar toolbar) {
    }

    /**
     * The context the request is sent in; a step's request resolves its expansions in a context of
     * the step.
     */
    protected SubmitContext createSubmitContext() {
        return new WsdlSubmitContext(getModelItem());
    }

    public void send() {
        // The button stays disabled until submit returns or throws, so one panel can't start a
        // second send meanwhile.
        sendButton.setEnabled(false);
        status.setForeground(getForeground());
        status.setText("Sending...");
        // The context is made on the calling thread, before the task is queued.
        SubmitContext context = createSubmitContext();
        ThreadPools.getThreadPool().execute(() -> {
            try {
                request.submit(context);
                // On success only the button is re-enabled; the status and body change through the
                // response listener.
                UISupport.invokeLater(() -> sendButton.setEnabled(true));
            } catch (Exception e) {
                UISupport.invokeLater(() -> {
                    sendButton.setEnabled(true);
                    status.setForeground(Color.RED);
                    status.setText("Error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
                });
            }
        });
    }

    private void showResponse() {
        Response response = request.getResponse();
        // Header rows are cleared first, so no old headers remain even when there is no response.
        responseHeaders.setRowCount(0);
        if (response == null) {
            responseBody.setText("");
            // With no response, the status line keeps its last text.
            return;
        }
        status.setForeground(getForeground());
        status.setText(describe(response));
        // A header with several values gets one row per value.
        response.getResponseHeaders().forEach((name, values) -> values.forEach(value -> responseHeaders.addRow(new Object[] {name, value})));
        String content = response.getContentAsString();
        // JSON or XML highlighting is picked from the content, otherwise none; null content never
        // gets XML.
        responseBody.setSyntaxEditingStyle(JsonUtil.seemsToBeJson(content) ? SyntaxConstants.SYNTAX_STYLE_JSON
                : content != null && content.stripLeading().startsWith("<") ? SyntaxConstants.SYNTAX_STYLE_XML
                : SyntaxConstants.SYNTAX_STYLE_NONE);
        responseBody.setText(content);
        // The caret returns to the start so a new body is shown from its first line.
        responseBody.setCaretPosition(0);
    }

    protected String describe(Response response) {
        String text = response.getTimeTaken() + " ms";
        if (response instanceof BaseHttpResponse httpResponse) {
            // HTTP responses show the status line, the time and the raw content length in bytes,
            // joined by middle dots; other responses show only the time, e.g. "42 ms".
            text = httpResponse.getStatusLine() + "  \u00b7  " + text + "  \u00b7  " + httpResponse.getRawContent().length + " bytes";
        }
        return text;
    }

    @Override
    public boolean release() {
        // Removes the same listener instance added in the constructor, so a released panel no
        // longer reacts to responses.
        request.removePropertyChangeListener(Request.RESPONSE_PROPERTY, responseListener);
        return super.release();
    }
}
