/*
 * Edits a virtual response in both directions. Edits to the status field, the media type combo,
 * the content editor and the headers are written into the response as they happen. Property change
 * events for the content and the HTTP status put the response's current values back into those
 * fields on the event thread. showText writes only when the text actually differs, and the
 * updating flag stops the content listener from storing text it has just received.
 */
package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.HeadersEditor;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.eviware.soapui.ui.support.ModelItemTabViewDesktopPanel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A virtual response's editor: HTTP status, media type, content and headers; every change goes
 * straight into the response, and changes made elsewhere to its content and status show here.
 */
public class RestMockResponseDesktopPanel extends ModelItemTabViewDesktopPanel<RestMockResponse> {
    /**
     * These are only the offered choices; the combo is editable, so any other type can be typed
     * in.
     */
    private static final String[] MEDIA_TYPES = {"application/json", "application/xml", "text/plain", "text/html"};
    private JTextField status;
    private RSyntaxTextArea content;
    /**
     * Set only while showText replaces a field's text; the content editor's listener checks it and
     * skips writing during that time.
     */
    private boolean updating;

    public RestMockResponseDesktopPanel(RestMockResponse response) {
        super(response);
        buildDesktopPanelUI();
    }

    @Override
    protected Component buildToolbar() {
        RestMockResponse response = getModelItem();
        JXToolBar toolbar = UISupport.createToolbar();
        toolbar.addFixed(new JLabel("HTTP Status: "));
        // The field is four columns wide and starts with the stored status, for example "200".
        status = toolbar.addFixed(new JTextField(String.valueOf(response.getResponseHttpStatus()), 4));
        status.setName("HTTP Status");
        status.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // Only exactly three digits after trimming are stored: " 404 " becomes 404, while
                // "40" or "4040" leaves the response's status unchanged while the field keeps the
                // partial text.
                if (status.getText().trim().matches("\\d{3}")) {
                    response.setResponseHttpStatus(Integer.parseInt(status.getText().trim()));
                }
            }
        });
        toolbar.addSpace(10);
        toolbar.addFixed(new JLabel("Media type: "));
        JComboBox<String> mediaType = toolbar.addFixed(new JComboBox<>(MEDIA_TYPES));
        mediaType.setName("Media type");
        mediaType.setEditable(true);
        // An editable combo accepts any value here, so a stored type outside MEDIA_TYPES is shown
        // as it is. The listener is attached afterwards, so this does not write back.
        mediaType.setSelectedItem(response.getContentType());
        // Fires when an item is picked and when typed text is committed, storing the combo's
        // current item as the content type.
        mediaType.addActionListener(e -> response.setContentType((String) mediaType.getSelectedItem()));
        return toolbar;
    }

    @Override
    protected void addTabs() {
        content = SyntaxEditorUtil.createDefaultJsonSyntaxTextArea();
        content.setName("Content");
        // The initial text is set before the listener is attached, so loading the editor does not
        // write the content back.
        content.setText(getModelItem().getResponseContent());
        content.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // Skipped during showText, so text that came from the response is not stored in it
                // again.
                if (!updating) {
                    getModelItem().setResponseContent(content.getText());
                }
            }
        });
        addTabView("Content", new RTextScrollPane(content));
        addTabView("Headers", buildHeaders());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (RestMockResponse.RESPONSE_CONTENT_PROPERTY.equals(evt.getPropertyName())) {
            // The content is read again inside the queued task, so the editor gets the value
            // current when the task runs rather than the event's value.
            UISupport.invokeLater(() -> showText(content, getModelItem().getResponseContent()));
        } else if (RestMockResponse.RESPONSE_HTTP_STATUS_PROPERTY.equals(evt.getPropertyName())) {
            UISupport.invokeLater(() -> showText(status, String.valueOf(getModelItem().getResponseHttpStatus())));
        }
    }

    private void showText(JTextComponent field, String text) {
        // Equal text leaves the field untouched. setText replaces a document's text with a removal
        // and an insertion, and each of these reaches the document listeners.
        if (!field.getText().equals(text)) {
            updating = true;
            field.setText(text);
            updating = false;
        }
    }

    private JComponent buildHeaders() {
        // The editor starts with the current headers and passes edited headers to
        // setResponseHeaders.
        return new HeadersEditor(getModelItem().getResponseHeaders(), getModelItem()::setResponseHeaders);
    }
}
