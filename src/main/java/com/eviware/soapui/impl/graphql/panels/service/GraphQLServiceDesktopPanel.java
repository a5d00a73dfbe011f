/*
 * An editor panel for a GraphQL service with an Endpoints tab and a specification tab that shows
 * the schema in a GraphQLSchemaContentPanel. It has no toolbar.
 */
package com.eviware.soapui.impl.graphql.panels.service;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.ui.support.ServiceDesktopPanel;

import java.awt.Component;

/**
 * A GraphQL service's editor: its endpoints and its schema with an outline.
 */
public class GraphQLServiceDesktopPanel extends ServiceDesktopPanel<GraphQLService> {

    public GraphQLServiceDesktopPanel(GraphQLService service) {
        super(service);
        setBorder(createLeftMatteBorder());
        buildDesktopPanelUI();
    }

    @Override
    protected void addTabs() {
        // The panel is kept in the inherited field as well as being added as a tab.
        endpointOverviewPanel = buildEndpointsTab(getModelItem());
        addTabView("Endpoints", endpointOverviewPanel);
        addTabView(SPECIFICATION, new GraphQLSchemaContentPanel(getModelItem()));
    }

    @Override
    protected Component buildToolbar() {
        return null;
    }
}
