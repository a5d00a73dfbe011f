/*
 * Shows a service's endpoints in a list, with buttons that add or remove endpoints on the service
 * itself. The buttons never touch the list model. Instead, refresh rebuilds the model from the
 * service's endpoints, once at construction and again whenever a WSDL model item fires its
 * endpoint property change. The listener stays registered on that item until release is called, so
 * release is needed when the panel is discarded.
 */
package com.eviware.soapui.impl.wsdl.endpoint;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The endpoints of a service, with buttons to add and remove them.
 */
public class ApiEndpointOverviewPanel extends JPanel {
    private final Interface<?> service;
    private final DefaultListModel<String> endpoints = new DefaultListModel<>();
    /**
     * Kept in a field so that release can remove the same listener instance the constructor added.
     */
    private final PropertyChangeListener endpointListener = evt -> refresh();

    public ApiEndpointOverviewPanel(Interface<?> service) {
        super(new BorderLayout());
        this.service = service;
        JList<String> list = new JList<>(endpoints);
        list.setName("Endpoints");
        JButton add = new JButton("Add");
        add.addActionListener(e -> {
            String endpoint = UISupport.prompt("Enter the new endpoint", "Add Endpoint", "http://");
            if (endpoint != null) {
                // The entry is trimmed before it is added; the list picks up the change only
                // through the endpoint property listener.
                service.addEndpoint(endpoint.trim());
            }
        });
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> {
            // With nothing selected the button does nothing.
            if (list.getSelectedValue() != null) {
                service.removeEndpoint(list.getSelectedValue());
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(add);
        buttons.add(remove);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        refresh();
        // Only services that are AbstractWsdlModelItem instances get the listener; for any other
        // service the list keeps the endpoints it read at construction.
        if (service instanceof AbstractWsdlModelItem<?> item) {
            item.addPropertyChangeListener(Interface.ENDPOINT_PROPERTY, endpointListener);
        }
    }

    private void refresh() {
        endpoints.clear();
        for (String endpoint : service.getEndpoints()) {
            endpoints.addElement(endpoint);
        }
    }

    public void release() {
        if (service instanceof AbstractWsdlModelItem<?> item) {
            item.removePropertyChangeListener(Interface.ENDPOINT_PROPERTY, endpointListener);
        }
    }
}
