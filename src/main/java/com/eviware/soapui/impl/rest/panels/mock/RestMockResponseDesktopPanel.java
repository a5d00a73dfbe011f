package com.eviware.soapui.impl.rest.panels.mock;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.eviware.soapui.ui.support.ModelItemTabViewDesktopPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A virtual response's editor: HTTP status, media type, content and headers; every change goes
 * straight into the response.
 */
public class RestMockResponseDesktopPanel extends ModelItemTabViewDesktopPanel<RestMockResponse> {
    private static final String[] MEDIA_TYPES = {"application/json", "application/xml", "text/plain", "text/html"};

    public RestMockResponseDesktopPanel(RestMockResponse response) {
        super(response);
        buildDesktopPanelUI();
    }

    @Override
    protected Component buildToolbar() {
        RestMockResponse response = getModelItem();
        JXToolBar toolbar = UISupport.createToolbar();
        toolbar.addFixed(new JLabel("HTTP Status: "));
        JTextField status = toolbar.addFixed(new JTextField(String.valueOf(response.getResponseHttpStatus()), 4));
        status.setName("HTTP Status");
        status.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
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
        mediaType.setSelectedItem(response.getContentType());
        mediaType.addActionListener(e -> response.setContentType((String) mediaType.getSelectedItem()));
        return toolbar;
    }

    @Override
    protected void addTabs() {
        RSyntaxTextArea content = SyntaxEditorUtil.createDefaultJsonSyntaxTextArea();
        content.setName("Content");
        content.setText(getModelItem().getResponseContent());
        content.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                getModelItem().setResponseContent(content.getText());
            }
        });
        addTabView("Content", new RTextScrollPane(content));
        addTabView("Headers", buildHeaders());
    }

    private JComponent buildHeaders() {
        DefaultTableModel headers = new DefaultTableModel(new Object[]{"Header", "Value"}, 0);
        getModelItem().getResponseHeaders().forEach((name, values) -> values.forEach(value -> headers.addRow(new Object[]{name, value})));
        headers.addTableModelListener(e -> {
            StringToStringsMap map = new StringToStringsMap();
            for (int row = 0; row < headers.getRowCount(); row++) {
                String name = String.valueOf(headers.getValueAt(row, 0)).trim();
                if (!name.isEmpty()) {
                    map.put(name, String.valueOf(headers.getValueAt(row, 1)));
                }
            }
            getModelItem().setResponseHeaders(map);
        });
        JTable table = new JTable(headers);
        JXToolBar toolbar = UISupport.createSmallToolbar();
        toolbar.addFixed(new JButton(new AbstractAction("Add") {
            @Override
            public void actionPerformed(ActionEvent e) {
                headers.addRow(new Object[]{"", ""});
            }
        }));
        toolbar.addFixed(new JButton(new AbstractAction("Remove") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() >= 0) {
                    headers.removeRow(table.getSelectedRow());
                }
            }
        }));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new CommonJScrollPane(table));
        return panel;
    }
}
