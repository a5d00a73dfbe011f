/*
 * Lets the user point a REST service at a new definition and applies it. perform shows the
 * definition dialog, prefilled with the current definition, then calls update with the chosen
 * location passed through UrlClientLoader.toUrl and the API key, under an hourglass cursor that is
 * reset however the update ends.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.refactoring.definition.model.project.RestRefactoringService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.project.ApiDefinitionDialog;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.swagger.OpenApiImporter;

import java.util.concurrent.CancellationException;

/**
 * Updates a REST service from a new Swagger or OpenAPI definition: its resources and methods
 * follow the definition, the requests of kept methods stay.
 */
public class UpdateRestDefinitionAction extends AbstractSoapUIAction<RestServiceEx> {

    public UpdateRestDefinitionAction() {
        super("Update Definition", "Updates this API from a new definition");
    }

    @Override
    public void perform(RestServiceEx service, Object param) {
        ApiDefinitionDialog dialog = new ApiDefinitionDialog("Update Definition", service.getDefinition());
        if (dialog.showAndWait()) {
            UISupport.setHourglassCursor();
            try {
                // A CancellationException means the user chose to keep the old definition, so it
                // is swallowed; any other failure is shown as an error.
                update(service, UrlClientLoader.toUrl(dialog.getDefinitionLocation()), dialog.getApiKey());
            } catch (CancellationException e) {
                // the user kept the definition as it was
            } catch (Exception e) {
                UISupport.showErrorMessage(e);
            } finally {
                UISupport.resetCursor();
            }
        }
    }

    /**
     * The new definition is imported into a project of its own, so the service's project changes
     * only once the update goes on.
     */
    public static void update(RestServiceEx service, String url, String apiKey) throws Exception {
        RestRefactoringService refactoring = new OpenApiImporter(new WsdlProject(null, "Update"))
                .loadRestRefactorServer(service, url, apiKey);
        // When the importer returns null, nothing is changed.
        if (refactoring != null) {
            refactoring.refactor(service);
            // Only after refactoring is the definition view refreshed and the project told that
            // the interface changed, so listeners see the updated resources.
            service.updateDefinitionView();
            service.getProject().fireInterfaceUpdated(service);
        }
    }
}
