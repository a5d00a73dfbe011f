/*
 * Fills the hooks of AbstractRequestDesktopPanel for a REST request. Labels for the HTTP method
 * and resource path go before and after the endpoint, together with a media type combo.
 * buildRequestEditor returns tabs for parameters, headers and body. Every editor writes into the
 * request right away: table edits go into the parameter configs it wraps, header edits go through
 * setRequestHeaders, and each body change goes through setRequestContent.
 */
package com.eviware.soapui.impl.rest.panels.request;

import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.support.panels.AbstractRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.MediaTypeComboBoxCreator;
import com.eviware.soapui.support.components.HeadersEditor;
import com.eviware.soapui.support.components.JXToolBar;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * The editor of a REST request: its HTTP method and path beside the endpoint, the media type of
 * its body, and tabs for its parameter values, headers and body.
 */
public class RestRequestDesktopPanel<T extends AbstractWsdlModelItem<?>> extends AbstractRequestDesktopPanel<T, RestRequest> {

    public RestRequestDesktopPanel(T modelItem, RestRequest request) {
        super(modelItem, request);
        buildDesktopPanelUI();
    }

    @Override
    protected void addToolbarItems(JXToolBar toolbar) {
        // Read-only label; the method cannot be changed from this panel.
        toolbar.addFixed(new JLabel(getRequest().getMethod())).setName("HttpMethod");
        toolbar.addSpace(8);
    }

    @Override
    protected void addToolbarItemsAfterEndpoint(JXToolBar toolbar) {
        toolbar.addSpace(4);
        toolbar.addFixed(new JLabel(getRequest().getPath())).setName("ResourcePath");
        toolbar.addSpace(8);
        toolbar.addFixed(new JLabel("Media type:"));
        // MediaTypeComboBoxCreator builds the combo for this request.
        toolbar.addFixed(MediaTypeComboBoxCreator.createComboBox(getRequest()));
    }

    @Override
    protected JComponent buildRequestEditor() {
        JTabbedPane tabs = new JTabbedPane();
        // The model wraps the list returned by getParameterList, so value edits change those
        // config objects. The model fires no table events, so the table is not notified when that
        // list changes later.
        JTable parameters = new JTable(new ParametersModel(getRequest().getParameters().getParameterList()));
        parameters.setName("Parameters");
        tabs.addTab("Parameters", new JScrollPane(parameters));
        tabs.addTab("Headers", new HeadersEditor(getRequest().getRequestHeaders(), getRequest()::setRequestHeaders));
        RSyntaxTextArea body = new RSyntaxTextArea(getRequest().getRequestContent());
        body.setName("RequestBody");
        body.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        // Turning off paired characters and automatic closing braces makes typing insert only the
        // typed character.
        body.setInsertPairedCharacters(false);
        body.setCloseCurlyBraces(false);
        // Every change, including each keystroke, stores the whole body text.
        body.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document document) {
                getRequest().setRequestContent(body.getText());
            }
        });
        tabs.addTab("Body", new RTextScrollPane(body));
        return tabs;
    }

    /**
     * The request's parameters; only the values are edited.
     */
    private static class ParametersModel extends AbstractTableModel {
        /**
         * Column indexes follow this order, and getValueAt and isCellEditable rely on it, with
         * Value at index 2.
         */
        private static final String[] COLUMNS = {"Name", "Style", "Value"};
        /**
         * The list is kept as passed, so rows are read from it live.
         */
        private final List<RestParameterConfig> parameters;

        ParametersModel(List<RestParameterConfig> parameters) {
            this.parameters = parameters;
        }

        @Override
        public int getRowCount() {
            return parameters.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            RestParameterConfig parameter = parameters.get(row);
            return switch (column) {
                case 0 -> parameter.getName();
                // A parameter without a style shows an empty cell.
                case 1 -> parameter.getStyle() == null ? "" : parameter.getStyle().toString();
                // Index 2, the Value column, is handled by the default branch.
                default -> parameter.getValue();
            };
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the Value column can be edited; Name and Style are read-only.
            return column == 2;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The column is not checked because only column 2 is editable. The value is stored
            // with String.valueOf.
            parameters.get(row).setValue(String.valueOf(value));
        }
    }
}
