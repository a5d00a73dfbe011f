package com.eviware.soapui.impl.swagger;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.swagger.support.OpenAPIv3InterfaceDefinition;

import java.util.Map;

public class OpenAPIv3DefinitionContext extends AbstractSwaggerDefinitionContext {
    public static final String TYPE = "https://swagger.io/openapiv3/specification";

    public OpenAPIv3DefinitionContext(String url, RestServiceEx iface) {
        super(url, iface);
    }

    @Override
    public OpenAPIv3InterfaceDefinition getInterfaceDefinition() throws Exception {
        return (OpenAPIv3InterfaceDefinition) super.getInterfaceDefinition();
    }

    @Override
    protected OpenAPIv3InterfaceDefinition createDefinition(String url, Map<String, String> parts) throws Exception {
        return new OpenAPIv3InterfaceDefinition(url, parts);
    }

    @Override
    protected String getDefinitionType() {
        return TYPE;
    }
}
