/*
 * Imports an AsyncAPI definition from a url into a project and returns the result as an array of
 * model items. The url is first given a resolved query parameter, and a successful import is
 * recorded in analytics under the version passed to the constructor.
 */
package com.welvitro.swagger;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.asyncapi.support.AsyncApiImporter;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import jakarta.ws.rs.core.UriBuilder;

public class AsyncAPISwaggerHubImporter implements BaseSwaggerImporter {

    private AsyncApiImporter asyncAPIImporter;
    private final String oasVersion;

    public AsyncAPISwaggerHubImporter(WsdlProject importProject, String oasVersion) {
        asyncAPIImporter = new AsyncApiImporter(importProject);
        this.oasVersion = oasVersion;
    }

    @Override
    public ModelItem[] importSwagger(String swaggerUrl) throws InvalidDefinitionException {
        // Imports with no API key.
        return importSwagger(swaggerUrl, null);
    }

    @Override
    public ModelItem[] importSwagger(String swaggerUrl, String apiKey) throws InvalidDefinitionException {
        // Adds resolved=true to any query the url already has.
        swaggerUrl = UriBuilder.fromUri(swaggerUrl)
                .queryParam("resolved", "true")
                .build().toString();
        ModelItem result = asyncAPIImporter.importAsyncApi(swaggerUrl, apiKey);
        // A null import gives an empty array rather than null, and in that case nothing is
        // recorded in analytics.
        if (result != null) {
            Analytics.trackAction(ReadyApiActions.SWAGGER_OAS_IMPORT_VERSION, "SwaggerOAS_version", oasVersion);
            return new ModelItem[]{result};
        }
        return new ModelItem[]{};
    }
}
