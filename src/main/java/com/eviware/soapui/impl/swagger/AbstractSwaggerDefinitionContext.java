package com.eviware.soapui.impl.swagger;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;

import java.util.List;

/**
 * The context of a Swagger 2 or OpenAPI 3 definition, whose documents refer to others with $ref.
 */
public abstract class AbstractSwaggerDefinitionContext
        extends AbstractDefinitionContext<RestServiceEx, UrlClientLoader, JsonSchemaBasedInterfaceDefinition<RestServiceEx>> {

    protected AbstractSwaggerDefinitionContext(String url, RestServiceEx iface) {
        super(url, iface);
    }

    @Override
    protected UrlClientLoader createLoader(String url) {
        return new UrlClientLoader(url, getInterface());
    }

    @Override
    protected List<String> findReferences(String content) {
        return JsonSchemaBasedInterfaceDefinition.findReferences(content);
    }
}
