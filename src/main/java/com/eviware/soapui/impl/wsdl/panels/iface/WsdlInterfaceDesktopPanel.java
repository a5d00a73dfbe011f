/*
 * Lays out a SOAP interface's panel as an Endpoints tab followed by a WSDL tab, with no toolbar
 * component. The WSDL tab takes its title from the content panel's view name.
 */
package com.eviware.soapui.impl.wsdl.panels.iface;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.ui.support.ServiceDesktopPanel;

import java.awt.Component;

/**
 * The panel of a SOAP interface: its endpoints and its WSDL.
 */
public class WsdlInterfaceDesktopPanel extends ServiceDesktopPanel<WsdlInterface> {

    public WsdlInterfaceDesktopPanel(WsdlInterface iface) {
        super(iface);
        buildDesktopPanelUI();
    }

    @Override
    protected void addTabs() {
        // The endpoints panel is kept in the inherited field as well as being shown as a tab.
        endpointOverviewPanel = buildEndpointsTab(getModelItem());
        addTabView("Endpoints", endpointOverviewPanel);
        WsdlDefinitionContentPanel definition = new WsdlDefinitionContentPanel(getModelItem());
        addTabView(definition.getViewName(), definition);
    }

    @Override
    protected Component buildToolbar() {
        return null;
    }
}
