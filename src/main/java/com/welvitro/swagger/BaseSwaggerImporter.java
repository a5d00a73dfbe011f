/*
 * Contract for turning a definition URL into model items added to a project.
 */
package com.welvitro.swagger;

import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.model.ModelItem;

/**
 * Adds the API of a definition URL to a project; an API key goes along as Authorization header.
 */
public interface BaseSwaggerImporter {

    /**
     * Same as the two-argument form without an API key.
     */
    ModelItem[] importSwagger(String swaggerUrl) throws InvalidDefinitionException;

    /**
     * Throws InvalidDefinitionException when the URL cannot be read or is not a usable definition.
     */
    ModelItem[] importSwagger(String swaggerUrl, String apiKey) throws InvalidDefinitionException;
}
