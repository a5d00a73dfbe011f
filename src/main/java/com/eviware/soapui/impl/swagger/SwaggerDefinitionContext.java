package com.eviware.soapui.impl.swagger;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.swagger.support.SwaggerInterfaceDefinition;

import java.util.Map;

public class SwaggerDefinitionContext extends AbstractSwaggerDefinitionContext {
    public static final String TYPE = "https://swagger.io/swagger2/specification";

    public SwaggerDefinitionContext(String url, RestServiceEx iface) {
        super(url, iface);
    }

    @Override
    public SwaggerInterfaceDefinition getInterfaceDefinition() throws Exception {
        return (SwaggerInterfaceDefinition) super.getInterfaceDefinition();
    }

    @Override
    protected SwaggerInterfaceDefinition createDefinition(String url, Map<String, String> parts) throws Exception {
        return new SwaggerInterfaceDefinition(url, parts);
    }

    @Override
    protected String getDefinitionType() {
        return TYPE;
    }
}
