package com.eviware.soapui.impl.swagger.support;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;

import java.util.Map;

public class OpenAPIv3InterfaceDefinition extends JsonSchemaBasedInterfaceDefinition<RestServiceEx> {

    public OpenAPIv3InterfaceDefinition(String url, Map<String, String> parts) throws InvalidDefinitionException {
        super(url, parts);
    }
}
