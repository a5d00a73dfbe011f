/*
 * Checks that a new Swagger or OpenAPI definition can replace a REST service's current one, then
 * builds a refactoring service from the newly imported service. The old and new interface
 * definitions are compared first, and the user may be asked to confirm a change of specification
 * version. When the existing service already uses a Swagger 2 or OpenAPI 3 definition, its
 * definition context is swapped for one loaded from the new url before the refactoring service is
 * built.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.refactoring.definition.model.project.RestRefactoringHelper;
import com.eviware.soapui.impl.rest.refactoring.definition.model.project.RestRefactoringService;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;
import com.eviware.soapui.impl.swagger.OpenAPIv3DefinitionContext;
import com.eviware.soapui.impl.swagger.SwaggerDefinitionContext;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;

public abstract class AbstractSwaggerImporter implements SwaggerImporter {
    private final static MessageSupport messages = MessageSupport.getMessages(AbstractSwaggerImporter.class);
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String TYPE_HEADER = "header";

    @Override
    public RestRefactoringService loadRestRefactorServer(AbstractRestService service, String url, String apiKey) throws Exception {
        // Only the first item returned by the import is used as the new service.
        AbstractRestService newService = importSwagger(url, apiKey)[0];
        if (newService == null) {
            return null;
        }
        verifyTransition(service, newService);
        String definitionType = service.getConfig().getWadlVersion();
        String newDefinitionType = newService.getConfig().getWadlVersion();
        // The definition swap runs only when the old service's version string is one of the two
        // specification identifiers and the new service is a RestServiceEx; otherwise the old
        // service's definition is left as it is.
        if (StringUtils.hasContent(definitionType) && (definitionType.equals("https://swagger.io/swagger2/specification") || definitionType.equals("https://swagger.io/openapiv3/specification")) &&
                newService instanceof RestServiceEx) {
            service.getDefinitionContext();
            AbstractDefinitionContext.uncache(url, newService);

            // The new service's version picks the context type: the OpenAPI 3 identifier gives
            // OpenAPIv3DefinitionContext, and any other value, null included, gives
            // SwaggerDefinitionContext.
            AbstractDefinitionContext<?, ?, JsonSchemaBasedInterfaceDefinition<RestServiceEx>> newDefintionContext = "https://swagger.io/openapiv3/specification".equals(newDefinitionType) ? new
                    OpenAPIv3DefinitionContext(url, (RestServiceEx) newService) : new SwaggerDefinitionContext(url, (RestServiceEx) newService);
            // The url, context and definition are updated only after a successful load, so a
            // failed load leaves the service on its old definition.
            if (newDefintionContext.load()) {
                service.setDefinitionUrl(url);
                service.setDefinitionContext(newDefintionContext);
                service.setDefinition(url, false);
            } else {
                String errorMessage = String.format(messages.get("AbstractSwaggerImporter.refactoring.load.error"), url);
                UISupport.showErrorMessage(errorMessage);
                // Throwing after the dialog stops the refactoring service from being built.
                throw new Exception(errorMessage);
            }
            AbstractRestService refreshedService = service;
            // For example, moving a Swagger 2 service to an OpenAPI 3 url sets its definition type
            // to the OpenAPI 3 identifier, matching the context just loaded.
            if (refreshedService instanceof RestServiceEx) {
                RestServiceEx ex = (RestServiceEx) refreshedService;
                ex.setDefinitionType(newDefinitionType);
            }
        }
        // This runs whether or not the definition swap above happened.
        return RestRefactoringHelper.loadRestRefactorServer(newService);
    }

    private void verifyTransition(AbstractRestService service, AbstractRestService newService) throws Exception {
        // The current service's interface definition is the reference, and the new one is checked
        // against it, with the confirmation dialog supplied as the callback.
        new VerifySwaggerUpdate(getInterfaceDefinition(service.getDefinitionContext()), this::showVersionUpgradeDialog)
                .check(getInterfaceDefinition(newService.getDefinitionContext()));
    }

    private static JsonSchemaBasedInterfaceDefinition<RestServiceEx> getInterfaceDefinition(
            AbstractDefinitionContext<?, ?, JsonSchemaBasedInterfaceDefinition<RestServiceEx>> defintionContext) throws Exception {
        return defintionContext.getInterfaceDefinition();
    }

    /**
     * Returns true only if the user accepts the confirmation dialog.
     */
    private boolean showVersionUpgradeDialog(String oldVersion, String newVersion) {
        String message = String.format("Please acknowledge that definition specification version will be changed from %s to %s for this item.", oldVersion, newVersion);
        return UISupport.confirm(message, "Confirm upgrade");
    }
}
