/*
 * Makes the three flyout buttons through WorkspaceButtonFactory, each with a label, an icon
 * resource and a task run on click. Each task holds the project it was made for.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Registries;

/**
 * The buttons of a project's add-API flyout.
 */
public class AddApiButtonFactory {

    public static Button createImportApiButton(WsdlProject project) {
        // The import action is looked up in the action registry by name on every click and
        // performed with the project and a null second argument.
        return WorkspaceButtonFactory.createPopupMenuButton("Import", "/import_api.png",
                () -> Registries.getActionRegistry().getAction("ImportApiAction").perform(project, null));
    }

    /**
     * Adds an empty REST API, to be given resources and methods by hand.
     */
    public static Button createCreateApiDefinitionButton(WsdlProject project) {
        return WorkspaceButtonFactory.createPopupMenuButton("Create", "/create_api.png", () -> {
            // The prompt proposes REST API 1. A null answer adds nothing.
            String name = ModelItemNames.prompt("Specify name of the REST API", "Create API", "REST API 1");
            if (name != null) {
                // The project supplies the config to the lambda, and the new RestServiceEx is
                // built from createConfig of that config and the chosen name.
                project.addNewInterface(config -> new RestServiceEx(project, AbstractRestService.createConfig(config, name)));
            }
        });
    }

    /**
     * Stand-in: APIs are discovered from recorded traffic, which this program does not record.
     */
    public static Button createDiscoverApiButton(WsdlProject project) {
        // A click only shows an information message; nothing is added to the project.
        return WorkspaceButtonFactory.createPopupMenuButton("Discover", "/discover_api.png",
                () -> UISupport.showInfoMessage("APIs are discovered from recorded traffic, which this program does not record.",
                        "Discover API"));
    }
}
