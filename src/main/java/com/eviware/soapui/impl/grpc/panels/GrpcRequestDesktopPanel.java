/*
 * Editor for a GrpcRequest: a toolbar with the call type, the method name and a default-values
 * switch, above a tabbed set of JSON editors, one per request message. Every edit, add or remove
 * writes the full list of editor texts back to the request through storeMessages, so the request
 * config mirrors the tabs in order. The add and remove buttons appear only for call types in which
 * the client streams. The response summary is prefixed with the number of returned messages.
 */
package com.eviware.soapui.impl.grpc.panels;

import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcResponse;
import com.eviware.soapui.impl.support.panels.AbstractRequestDesktopPanel;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.components.JXToolBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a gRPC request: host:port, its messages as JSON (a tab each; a client stream adds
 * and removes messages) and the messages that came back.
 */
public class GrpcRequestDesktopPanel extends AbstractRequestDesktopPanel<GrpcRequest, GrpcRequest> {
    /**
     * Editors in tab order: index i matches tab i, which the remove handler and storeMessages rely
     * on.
     */
    private final List<RSyntaxTextArea> messageEditors = new ArrayList<>();
    private JTabbedPane messageTabs;

    public GrpcRequestDesktopPanel(GrpcRequest request) {
        super(request, request);
        buildDesktopPanelUI();
    }

    @Override
    protected void addToolbarItems(JXToolBar toolbar) {
        // Shows the call type of the method's first operation, e.g. UNARY.
        toolbar.addFixed(new JLabel(getRequest().getOperation().getOperationAt(0).getType().name())).setName("CallType");
        toolbar.addSpace(8);
    }

    @Override
    protected void addToolbarItemsAfterEndpoint(JXToolBar toolbar) {
        toolbar.addSpace(4);
        toolbar.addFixed(new JLabel(getRequest().getOperation().getName()));
        toolbar.addSpace(8);
        JCheckBox defaults = new JCheckBox("Show default values", getRequest().isAddDefaultValuesToResponse());
        defaults.setToolTipText("Shows fields of the response that have their default value");
        defaults.addActionListener(e -> getRequest().setAddDefaultValuesToResponse(defaults.isSelected()));
        toolbar.addFixed(defaults);
    }

    @Override
    protected JComponent buildRequestEditor() {
        messageTabs = new JTabbedPane();
        // A request with no stored messages still gets one tab holding {}. That text is saved only
        // when an edit, add or remove calls storeMessages, because setting an editor's initial
        // text fires no listener.
        List<String> messages = getRequest().getRequestMessages();
        (messages.isEmpty() ? List.of("{}") : messages).forEach(this::addMessageTab);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(messageTabs, BorderLayout.CENTER);
        if (getRequest().getOperation().getOperationAt(0).getType().isClientStream()) {
            JButton add = new JButton("Add Message");
            add.addActionListener(e -> {
                // The new tab starts as a copy of the last tab's text, not the selected one's.
                addMessageTab(messageEditors.get(messageEditors.size() - 1).getText());
                messageTabs.setSelectedIndex(messageEditors.size() - 1);
                // Called explicitly because creating an editor with text fires no document event.
                storeMessages();
            });
            JButton remove = new JButton("Remove Message");
            remove.addActionListener(e -> {
                int index = messageTabs.getSelectedIndex();
                // At least one message always remains, and nothing happens when no tab is
                // selected.
                if (messageEditors.size() > 1 && index >= 0) {
                    messageEditors.remove(index);
                    messageTabs.remove(index);
                    // Titles are renumbered to stay consecutive, e.g. removing Message 2 of 3
                    // renames Message 3 to Message 2.
                    for (int i = 0; i < messageTabs.getTabCount(); i++) {
                        messageTabs.setTitleAt(i, "Message " + (i + 1));
                    }
                    storeMessages();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
            buttons.add(add);
            buttons.add(remove);
            panel.add(buttons, BorderLayout.NORTH);
        }
        return panel;
    }

    private void addMessageTab(String message) {
        RSyntaxTextArea editor = new RSyntaxTextArea(message);
        editor.setName("Message");
        editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        // Paired characters and closing braces are not auto-inserted, so the JSON keeps exactly
        // what is typed.
        editor.setInsertPairedCharacters(false);
        editor.setCloseCurlyBraces(false);
        editor.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                // Each keystroke rewrites the whole message list in the request, and the request
                // fires a property change each time.
                storeMessages();
            }
        });
        messageEditors.add(editor);
        messageTabs.addTab("Message " + messageEditors.size(), new RTextScrollPane(editor));
    }

    private void storeMessages() {
        // toList gives an unmodifiable list of the editor texts in tab order.
        getRequest().setRequestMessages(messageEditors.stream().map(RSyntaxTextArea::getText).toList());
    }

    @Override
    protected String describe(Response response) {
        // The unchecked cast throws ClassCastException for any response that is not a
        // GrpcResponse. Example: three messages give "3 messages  ·  " followed by the base
        // description.
        int count = ((GrpcResponse) response).getResponseMessages().size();
        return count + (count == 1 ? " message" : " messages") + "  \u00b7  " + super.describe(response);
    }
}
