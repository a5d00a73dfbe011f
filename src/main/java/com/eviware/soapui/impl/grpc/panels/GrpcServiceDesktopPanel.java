/*
 * Desktop panel of a gRPC service with two tabs: the endpoints table with a TLS checkbox below it,
 * and the definition outline from GrpcDefinitionContentPanel.
 */
package com.eviware.soapui.impl.grpc.panels;

import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.ui.support.ServiceDesktopPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A gRPC service: its host:port endpoints and whether requests use TLS, and its .proto files.
 */
public class GrpcServiceDesktopPanel extends ServiceDesktopPanel<GrpcService> {

    public GrpcServiceDesktopPanel(GrpcService service) {
        super(service);
        buildDesktopPanelUI();
    }

    @Override
    protected void addTabs() {
        // Stored in the inherited field, so the base panel holds the same endpoints table that is
        // placed in the tab.
        endpointOverviewPanel = buildEndpointsTab(getModelItem());
        JCheckBox secure = new JCheckBox("Secure transport (TLS)", getModelItem().isSecureTransport());
        // Toggling writes straight to the service config; the box is read from the service only
        // when the tab is built.
        secure.addActionListener(e -> getModelItem().setSecureTransport(secure.isSelected()));
        JPanel endpoints = new JPanel(new BorderLayout());
        endpoints.add(endpointOverviewPanel, BorderLayout.CENTER);
        endpoints.add(secure, BorderLayout.SOUTH);
        addTabView("Endpoints", endpoints);
        GrpcDefinitionContentPanel definition = new GrpcDefinitionContentPanel(getModelItem());
        addTabView(definition.getViewName(), definition);
    }

    @Override
    protected Component buildToolbar() {
        return null;
    }
}
