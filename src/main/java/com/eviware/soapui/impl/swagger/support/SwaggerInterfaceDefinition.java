package com.eviware.soapui.impl.swagger.support;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;

import java.util.Map;

/**
 * A Swagger 2 definition; its model is the OpenAPI 3 form the parser converts it to.
 */
public class SwaggerInterfaceDefinition extends JsonSchemaBasedInterfaceDefinition<RestServiceEx> {

    public SwaggerInterfaceDefinition(String url, Map<String, String> parts) throws InvalidDefinitionException {
        super(url, parts);
    }
}
