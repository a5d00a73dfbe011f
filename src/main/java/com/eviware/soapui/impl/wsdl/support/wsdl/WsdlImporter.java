/*
 * Turns a WSDL URL into project interfaces in two loads. importWsdl reads the definition once
 * through a standalone WsdlContext to find the SOAP bindings. importBinding then creates and adds
 * an interface per binding, loads that interface's own context, and fills in endpoints and
 * operations from the first definition. Bindings without a SOAP 1.1 or 1.2 binding element are
 * skipped, and a WSDL with none of them fails as a whole.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import com.eviware.soapui.config.WsdlInterfaceConfig;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;

/**
 * Imports a WSDL: a SOAP interface per SOAP binding, with the addresses of the ports of that
 * binding as endpoints and an operation per binding operation, each with a sample request.
 */
public class WsdlImporter {
    private final WsdlProject project;

    public WsdlImporter(WsdlProject project) {
        this.project = project;
    }

    public WsdlInterface[] importWsdl(String url, String apiKey) throws InvalidDefinitionException {
        WsdlContext context = new WsdlContext(url, null);
        context.setApiKey(apiKey);
        Definition definition;
        try {
            definition = context.getInterfaceDefinition().getDefinition();
        } catch (InvalidDefinitionException e) {
            // Rethrown as is, so its message is not wrapped a second time; any other failure is
            // wrapped with the URL.
            throw e;
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + e.getMessage(), e);
        }
        List<WsdlInterface> interfaces = new ArrayList<>();
        for (Object value : definition.getAllBindings().values()) {
            Binding binding = (Binding) value;
            String style = null;
            SoapVersion version = null;
            // If a binding carries both a SOAP 1.1 and a SOAP 1.2 element, the last one in the
            // list sets both version and style.
            for (Object element : binding.getExtensibilityElements()) {
                if (element instanceof SOAPBinding soapBinding) {
                    version = SoapVersion.Soap11;
                    style = soapBinding.getStyle();
                } else if (element instanceof SOAP12Binding soapBinding) {
                    version = SoapVersion.Soap12;
                    style = soapBinding.getStyle();
                }
            }
            if (version != null) {
                // The style is compared ignoring case, and a missing style attribute leaves style
                // null, which counts as document style.
                interfaces.add(importBinding(url, definition, binding, version, "rpc".equalsIgnoreCase(style)));
            }
        }
        if (interfaces.isEmpty()) {
            throw new InvalidDefinitionException("[" + url + "] has no SOAP binding");
        }
        return interfaces.toArray(new WsdlInterface[0]);
    }

    private WsdlInterface importBinding(String url, Definition definition, Binding binding, SoapVersion version, boolean rpc)
            throws InvalidDefinitionException {
        WsdlInterface iface = project.addNewInterface(config -> {
            WsdlInterfaceConfig interfaceConfig = WsdlInterface.createConfig(config, binding.getQName().getLocalPart());
            interfaceConfig.setDefinitionUrl(url);
            interfaceConfig.setBindingName(binding.getQName().toString());
            interfaceConfig.setSoapVersion(version.getName());
            interfaceConfig.setStyle(rpc ? WsdlInterface.STYLE_RPC : WsdlInterface.STYLE_DOCUMENT);
            return new WsdlInterface(project, interfaceConfig);
        });
        // The new interface loads the WSDL again through its own context; a failed load ends the
        // whole import with an exception.
        if (!iface.getWsdlContext().load()) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]");
        }
        for (Object service : definition.getAllServices().values()) {
            for (Object value : ((Service) service).getPorts().values()) {
                Port port = (Port) value;
                // A port with no binding is skipped. Matching uses the full qualified name, so
                // ports from every service that point at this binding contribute their SOAP
                // address as an endpoint.
                if (port.getBinding() != null && binding.getQName().equals(port.getBinding().getQName())) {
                    for (Object element : port.getExtensibilityElements()) {
                        if (element instanceof SOAPAddress address) {
                            iface.addEndpoint(address.getLocationURI());
                        } else if (element instanceof SOAP12Address address) {
                            iface.addEndpoint(address.getLocationURI());
                        }
                    }
                }
            }
        }
        for (Object bindingOperation : binding.getBindingOperations()) {
            WsdlOperation operation = iface.addNewOperation((BindingOperation) bindingOperation);
            // Every operation starts with one request named Request 1.
            operation.addNewRequest("Request 1");
        }
        return iface;
    }
}
