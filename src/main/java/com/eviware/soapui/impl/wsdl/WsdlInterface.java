package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.WsdlInterfaceConfig;
import com.eviware.soapui.config.WsdlOperationConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

/**
 * A SOAP interface: one SOAP binding of a WSDL, with an operation per binding operation. The WSDL
 * and the documents it imports are kept in the project file.
 */
public class WsdlInterface extends AbstractInterface<WsdlInterfaceConfig, WsdlOperation> {
    public static final String TYPE = "wsdl";
    public static final String STYLE_RPC = "RPC";
    public static final String STYLE_DOCUMENT = "Document";

    private final List<WsdlOperation> operations = new ArrayList<>();
    private WsdlContext wsdlContext;

    public WsdlInterface(WsdlProject project, WsdlInterfaceConfig config) {
        super(config, project, "/soap_api.png");
        for (WsdlOperationConfig operationConfig : config.getOperationList()) {
            operations.add(new WsdlOperation(this, operationConfig));
        }
    }

    /**
     * Makes the interface element a SOAP interface element with the name.
     */
    public static WsdlInterfaceConfig createConfig(InterfaceConfig config, String name) {
        WsdlInterfaceConfig interfaceConfig = (WsdlInterfaceConfig) config.changeType(WsdlInterfaceConfig.type);
        interfaceConfig.setType(TYPE);
        interfaceConfig.setName(name);
        return interfaceConfig;
    }

    @Override
    public String getInterfaceType() {
        return TYPE;
    }

    @Override
    public WsdlContext getDefinitionContext() {
        return getWsdlContext();
    }

    public synchronized WsdlContext getWsdlContext() {
        if (wsdlContext == null) {
            wsdlContext = new WsdlContext(getDefinition(), this);
        }
        return wsdlContext;
    }

    public String getDefinition() {
        return getConfig().getDefinitionUrl();
    }

    public SoapVersion getSoapVersion() {
        return SoapVersion.fromName(getConfig().getSoapVersion());
    }

    public QName getBindingName() {
        return QName.valueOf(getConfig().getBindingName());
    }

    /**
     * "RPC" or "Document".
     */
    public String getStyle() {
        return STYLE_RPC.equals(getConfig().getStyle()) ? STYLE_RPC : STYLE_DOCUMENT;
    }

    @Override
    public List<WsdlOperation> getOperationList() {
        return Collections.unmodifiableList(operations);
    }

    public WsdlOperation addNewOperation(BindingOperation bindingOperation) {
        WsdlOperationConfig config = getConfig().addNewOperation();
        config.setName(bindingOperation.getName());
        config.setBindingOperationName(bindingOperation.getName());
        if (bindingOperation.getBindingInput() != null && bindingOperation.getBindingInput().getName() != null) {
            config.setInputName(bindingOperation.getBindingInput().getName());
        }
        if (bindingOperation.getBindingOutput() != null && bindingOperation.getBindingOutput().getName() != null) {
            config.setOutputName(bindingOperation.getBindingOutput().getName());
        }
        for (Object element : bindingOperation.getExtensibilityElements()) {
            if (element instanceof SOAPOperation soapOperation && soapOperation.getSoapActionURI() != null) {
                config.setAction(soapOperation.getSoapActionURI());
            } else if (element instanceof SOAP12Operation soapOperation && soapOperation.getSoapActionURI() != null) {
                config.setAction(soapOperation.getSoapActionURI());
            }
        }
        WsdlOperation operation = new WsdlOperation(this, config);
        operations.add(operation);
        fireInterfaceEvent(listener -> listener.operationAdded(operation));
        return operation;
    }

    @Override
    public void release() {
        if (wsdlContext != null) {
            wsdlContext.release();
        }
        super.release();
    }
}
