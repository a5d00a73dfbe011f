/*
 * Desktop panel for a REST service with an Endpoints tab and, for Swagger 2 or OpenAPI 3
 * definitions, a definition tab chosen from the service's definition type string. It listens to
 * the service's interface events, to project interface updates and to name changes. Each of these
 * calls recreateDefinition, which refreshes the definition tab or swaps a Swagger 2 tab for an
 * OpenAPI 3 one when the type has changed. The listeners registered in the constructor and in
 * addTabs are removed in onClose.
 */
package com.eviware.soapui.impl.rest.panels.service;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.actions.support.specification.SpecificationListener;
import com.eviware.soapui.impl.support.panels.AbstractDefinitionContentPanel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.InterfaceListener;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.support.InterfaceListenerAdapter;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.support.ServiceDesktopPanel;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class RestServiceExDesktopPanel extends ServiceDesktopPanel<RestServiceEx> implements SpecificationListener {

    private static final String ENDPOINTS_VIEW = "Endpoints";

    private final RestServiceEx restService;

    private InterfaceListener interfaceListener;
    /**
     * Null when the definition type matches neither supported type, and recreateDefinition then
     * does nothing.
     */
    private AbstractDefinitionContentPanel definitionContentTab;
    private InternalProjectListener projectListener;

    /**
     * If building the UI throws, the error is shown and the panel is closed later on the event
     * thread, after the constructor returns. The listeners below are still registered, and onClose
     * removes them.
     */
    public RestServiceExDesktopPanel(RestServiceEx service) {
        super(service);
        setBorder(createLeftMatteBorder());
        restService = service;
        try {
            buildDesktopPanelUI();
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ApplicationEnvironment.getDesktop().closeDesktopPanel(RestServiceExDesktopPanel.this);
                }
            });
        }
        interfaceListener = new InternalInterfaceListener();
        restService.addInterfaceListener(interfaceListener);
        restService.setSpecificationListener(this);
    }

    @Override
    protected void addTabs() {
        endpointOverviewPanel = buildEndpointsTab(restService);
        addTabView(ENDPOINTS_VIEW, endpointOverviewPanel);

        // No definition tab is added for an unsupported type.
        definitionContentTab = buildDefinitionContentTab();
        if (definitionContentTab != null) {
            addTabView(definitionContentTab.getViewName(), definitionContentTab);
        }
    }

    @Override
    protected Component buildToolbar() {
        // not used here
        return null;
    }

    /**
     * Records each tab selection as an analytics action, passing the tab name as both values.
     */
    @Override
    protected void handleTabSelection(String selectedTabName) {
        Analytics.trackAction(ReadyApiActions.SELECT_SWAGGER_SERVICE_VIEW, "Name", selectedTabName,
                "SelectedSwaggerServiceViewName", selectedTabName);
    }

    /**
     * The project listener is registered even when no definition panel is returned.
     */
    private AbstractDefinitionContentPanel buildDefinitionContentTab() {
        projectListener = new InternalProjectListener();
        restService.getProject().addProjectListener(projectListener);
        return getDefinitionContentPanel();
    }

    /**
     * Compares the definition type exactly against the two type identifiers; a null or any other
     * type gives null.
     */
    private AbstractDefinitionContentPanel<RestServiceEx> getDefinitionContentPanel() {
        String definitionType = restService.getDefinitionType();
        if (definitionType != null) {
            if (definitionType.equals("https://swagger.io/swagger2/specification")) {
                return new Swagger2DefinitionContentPanel(restService);
            }
            if (definitionType.equals("https://swagger.io/openapiv3/specification")) {
                return new OpenAPIv3DefinitionContentPanel(restService);
            }
        }
        return null;
    }

    /**
     * Only a change from a Swagger 2 tab to the OpenAPI 3 type replaces the tab. Every other case,
     * including a Swagger 2 type on an OpenAPI 3 tab, refreshes the existing panel in place.
     */
    private void recreateDefinition() {
        if (definitionContentTab != null) {
            String definitionType = restService.getDefinitionType();
            if (definitionContentTab instanceof Swagger2DefinitionContentPanel
                    && "https://swagger.io/openapiv3/specification".equals(definitionType)) {
                removeTabView(definitionContentTab);
                definitionContentTab = getDefinitionContentPanel();
                if (definitionContentTab != null) {
                    addTabView(definitionContentTab.getViewName(), definitionContentTab);
                }
            } else {
                definitionContentTab.recreate();
            }
        }
    }

    @Override
    public boolean dependsOn(ModelItem modelItem) {
        return getModelItem().dependsOn(modelItem);
    }

    /**
     * Removes both listeners and the specification link before the base close, so service events
     * no longer reach a closed panel.
     */
    @Override
    public boolean onClose(boolean canCancel) {
        if (projectListener != null) {
            getModelItem().getProject().removeProjectListener(projectListener);
        }
        if (interfaceListener != null) {
            restService.removeInterfaceListener(interfaceListener);
        }
        restService.setSpecificationListener(null);
        return super.onClose(canCancel);
    }

    /**
     * Only a name change triggers a rebuild; other properties go to the base class alone.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (evt.getPropertyName().equals(ModelItem.NAME_PROPERTY)) {
            recreateDefinition();
        }
    }

    public void showEndpoints() {
        showView(ENDPOINTS_VIEW);
    }

    /**
     * Silent mode is set on the current tab before the refresh; a tab replaced during
     * recreateDefinition is a new panel and does not have it set.
     */
    @Override
    public void updateView() {
        if (definitionContentTab != null) {
            definitionContentTab.setSilentMode(true);
        }
        recreateDefinition();
    }

    /**
     * Adding or removing an operation always rebuilds. Removing a method or updating an operation
     * rebuilds only for OpenAPI 3, and adding a method is ignored.
     */
    private class InternalInterfaceListener extends InterfaceListenerAdapter {
        @Override
        public void operationAdded(Operation operation) {
            recreateDefinition();
        }

        @Override
        public void operationRemoved(Operation operation) {
            recreateDefinition();
        }

        @Override
        public void methodAdded(RestMethod method) {
            // empty
        }

        @Override
        public void methodRemoved(RestMethod method) {
            if ("https://swagger.io/openapiv3/specification".equals(restService.getDefinitionType())) {
                recreateDefinition();
            }
        }

        @Override
        public void operationUpdated(Operation operation) {
            if ("https://swagger.io/openapiv3/specification".equals(restService.getDefinitionType())) {
                recreateDefinition();
            }
        }
    }

    private final class InternalProjectListener extends ProjectListenerAdapter {
        @Override
        public void interfaceUpdated(Interface iface) {
            // The identity check limits rebuilds to updates of this panel's own service.
            if (iface == getModelItem()) {
                recreateDefinition();
            }
        }
    }
}
