/*
 * Lets the user turn the recorded traffic of one REST mock action into conditional matches.
 * showConditionalMatchDiscoveryView collects the service's results that belong to this action and
 * have response content, then opens a dialog that lists them one per row with a tick box. On
 * approval, each ticked row goes to a ConditionalMatchCreator with its response, headers, status,
 * request, and a name built from the method and path. Table rows and the exchanges list share
 * indexes, and approval relies on this.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.recordFromTrafficEditor;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.model.conditionalMatching.services.ConditionalMatchCreator;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Opens the view of an action's exchanges in its service's transaction log; each exchange ticked
 * there becomes a conditional match with its response and signature.
 */
public class ConditionalMatchDiscoveryViewLauncher {

    public void showConditionalMatchDiscoveryView(RestMockAction restMockAction) {
        // The action is compared by identity. Results without response content are dropped, so
        // every row has a body to record.
        List<MockResult> exchanges = restMockAction.getMockService().getMockResults().stream()
                .filter(result -> result.getMockOperation() == restMockAction && result.getResponseContent() != null)
                .toList();
        new DiscoveryView(restMockAction, exchanges).setVisible(true);
    }

    private static class DiscoveryView extends ReadyApiBaseDialog {
        private final RestMockAction restMockAction;
        private final List<MockResult> exchanges;
        /**
         * Model rows are added only in the constructor, in exchange order, so model row i always
         * describes exchanges.get(i).
         */
        private final DefaultTableModel table = new DefaultTableModel(new Object[]{"Record", "Request", "Request Body", "Status", "Response Body"}, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Reporting Boolean for column 0 makes the table draw that column as check boxes,
                // and it is the only editable column.
                return column == 0 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        };

        DiscoveryView(RestMockAction restMockAction, List<MockResult> exchanges) {
            super("Record from traffic", null);
            this.restMockAction = restMockAction;
            this.exchanges = exchanges;
            for (MockResult exchange : exchanges) {
                RestMockRequest request = (RestMockRequest) exchange.getMockRequest();
                // Every row starts ticked, so approving without changes records all the listed
                // exchanges.
                table.addRow(new Object[]{true, request.getMethod() + " " + request.getPath(), request.getRequestContent(),
                        exchange.getStatus(), exchange.getResponseContent()});
            }
        }

        @Override
        public JComponent buildContent() {
            addDefaultButton(ButtonFactory.createModalDialogButton(true).withAction(new DefaultOkButtonAction("Create Matches")));
            addCancelButton();
            JTable view = new JTable(table);
            view.getColumnModel().getColumn(0).setMaxWidth(60);
            CommonJScrollPane scrollPane = new CommonJScrollPane(view);
            scrollPane.setPreferredSize(new Dimension(900, 300));
            return scrollPane;
        }

        @Override
        protected void dialogApproved() {
            ConditionalMatchCreator creator = new ConditionalMatchCreator(restMockAction);
            for (int row = 0; row < exchanges.size(); row++) {
                // Reads the model rather than the view, so the tick belongs to the exchange at the
                // same index.
                if (Boolean.TRUE.equals(table.getValueAt(row, 0))) {
                    MockResult exchange = exchanges.get(row);
                    RestMockRequest request = (RestMockRequest) exchange.getMockRequest();
                    creator.createConditionalMatchSettings(exchange.getResponseContent(), exchange.getResponseHeaders(), exchange.getStatus(),
                            request.getRequestContent(), request.getRequestHeaders(), request.getMethod() + " " + request.getPath());
                }
            }
            // Matches are created before the base dialog handles the approval, so every ticked
            // exchange has been recorded by the time the dialog finishes.
            super.dialogApproved();
        }
    }
}
