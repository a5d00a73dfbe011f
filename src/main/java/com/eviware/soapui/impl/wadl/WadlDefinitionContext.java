package com.eviware.soapui.impl.wadl;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;

import java.util.Map;

public class WadlDefinitionContext extends AbstractDefinitionContext<RestServiceEx, UrlClientLoader, WadlInterfaceDefinition> {

    public WadlDefinitionContext(String url) {
        super(url, null);
    }

    @Override
    protected WadlInterfaceDefinition createDefinition(String url, Map<String, String> parts) throws Exception {
        return new WadlInterfaceDefinition(url, parts);
    }

    @Override
    protected String getDefinitionType() {
        return WadlInterfaceDefinition.NAMESPACE;
    }

    @Override
    protected UrlClientLoader createLoader(String url) {
        return new UrlClientLoader(url);
    }
}
