/*
 * Model item for an XML-RPC method, backed by XmlRpcMethodConfig and parented by its
 * XmlRpcService, which getInterface returns. The operation name is the item's name, and the result
 * type comes from the config. The request list is always empty, so no requests are reached through
 * the Operation interface.
 */
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.XmlRpcMethodConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;

import java.util.List;

/**
 * A method of an XML-RPC service: its name as called, its parameters and its result type. Its
 * requests are those of XML-RPC steps.
 */
public class XmlRpcMethod extends AbstractWsdlModelItem<XmlRpcMethodConfig> implements Operation {
    private final XmlRpcService service;

    public XmlRpcMethod(XmlRpcService service, XmlRpcMethodConfig config) {
        // Passes the config, the parent service and the icon path to the base model item.
        super(config, service, "/rest_method.svg");
        this.service = service;
    }

    @Override
    public XmlRpcService getInterface() {
        return service;
    }

    public String getOperationName() {
        return getName();
    }

    public String getResultType() {
        return getConfig().getResultType();
    }

    @Override
    public List<? extends Request> getRequestList() {
        // Always an empty immutable list, so callers cannot add requests through it.
        return List.of();
    }
}
