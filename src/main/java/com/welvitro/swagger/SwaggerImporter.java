/*
 * Narrows BaseSwaggerImporter's results to REST services and adds a way to update an existing
 * service from a new definition URL.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.refactoring.definition.model.project.RestRefactoringService;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;

/**
 * Imports Swagger and OpenAPI definitions as REST services, and updates a service from a new one.
 */
public interface SwaggerImporter extends BaseSwaggerImporter {

    /**
     * Both overrides only tighten the return type to AbstractRestService[], so callers of this
     * interface need no cast.
     */
    @Override
    AbstractRestService[] importSwagger(String swaggerUrl) throws InvalidDefinitionException;

    @Override
    AbstractRestService[] importSwagger(String swaggerUrl, String apiKey) throws InvalidDefinitionException;

    /**
     * Imports the definition and points the service's definition at it; the result makes the
     * service's resources follow it. Null when nothing was imported.
     */
    RestRefactoringService loadRestRefactorServer(AbstractRestService service, String url, String apiKey) throws Exception;
}
