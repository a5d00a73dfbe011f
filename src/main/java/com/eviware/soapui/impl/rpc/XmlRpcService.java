/*
 * Wraps an XML-RPC service element of the project. The constructor turns each method element into
 * an XmlRpcMethod once, and the list is handed out read-only. The type string is the key under
 * which InterfaceFactoryRegistry builds it, and a null definition context marks it as having no
 * definition to load.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.XmlRpcMethodConfig;
import com.eviware.soapui.config.XmlRpcServiceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.DefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An XML-RPC service of the project file: its methods, called at its endpoints. It has no
 * definition.
 */
public class XmlRpcService extends AbstractInterface<XmlRpcServiceConfig, XmlRpcMethod> {
    /**
     * Must match the type attribute of the interface element, because the registry looks up the
     * factory by it.
     */
    public static final String TYPE = "xmlrpc";

    private final List<XmlRpcMethod> methods = new ArrayList<>();

    public XmlRpcService(WsdlProject project, XmlRpcServiceConfig config) {
        super(config, project, "/rest_api.png");
        for (XmlRpcMethodConfig methodConfig : config.getMethodList()) {
            methods.add(new XmlRpcMethod(this, methodConfig));
        }
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public List<XmlRpcMethod> getOperationList() {
        return Collections.unmodifiableList(methods);
    }

    @Override
    public DefinitionContext<?> getDefinitionContext() {
        return null;
    }
}
