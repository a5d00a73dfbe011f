package com.eviware.soapui.impl.wadl;

import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParameterStyleConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Imports a WADL document as a RestServiceEx: the WADL namespace in wadlVersion, each resources
 * base as endpoint, its resources (nested as in the document) with their methods and parameters,
 * and a request for each method.
 */
public class WadlImporter {
    private final WsdlProject project;

    public WadlImporter(WsdlProject project) {
        this.project = project;
    }

    public RestServiceEx importWadl(String url, String apiKey) throws InvalidDefinitionException {
        WadlDefinitionContext context = new WadlDefinitionContext(url);
        context.setApiKey(apiKey);
        WadlInterfaceDefinition definition;
        try {
            definition = context.getInterfaceDefinition();
        } catch (InvalidDefinitionException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + e.getMessage(), e);
        }
        Element application = definition.getDocument().getDocumentElement();
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.wadl$", "");
        RestServiceEx service = project.addNewInterface(config -> {
            RestServiceConfig serviceConfig = AbstractRestService.createConfig(config, name);
            serviceConfig.setWadlVersion(WadlInterfaceDefinition.NAMESPACE);
            serviceConfig.setDefinitionUrl(url);
            return new RestServiceEx(project, serviceConfig);
        });
        context.setInterface(service);
        for (Element resources : children(application, "resources")) {
            if (!resources.getAttribute("base").isEmpty()) {
                service.addEndpoint(resources.getAttribute("base").replaceAll("/+$", ""));
            }
            for (Element resource : children(resources, "resource")) {
                addResource(service, null, resource);
            }
        }
        return service;
    }

    private void addResource(RestServiceEx service, RestResource parent, Element element) {
        String path = element.getAttribute("path");
        RestResource resource = parent == null ? service.addNewResource(path, path) : parent.addNewChildResource(path, path);
        addParameters(resource.getParameters(), element);
        for (Element methodElement : children(element, "method")) {
            String httpMethod = methodElement.getAttribute("name");
            String id = methodElement.getAttribute("id");
            RestMethod method = resource.addNewMethod(id.isEmpty() ? httpMethod : id, httpMethod);
            for (Element request : children(methodElement, "request")) {
                addParameters(method.getParameters(), request);
                for (Element representation : children(request, "representation")) {
                    if (!representation.getAttribute("mediaType").isEmpty()) {
                        method.getConfig().setMediaType(representation.getAttribute("mediaType"));
                    }
                }
            }
            method.addNewRequest("Request 1");
        }
        for (Element child : children(element, "resource")) {
            addResource(service, resource, child);
        }
    }

    private static void addParameters(RestParametersConfig target, Element element) {
        for (Element param : children(element, "param")) {
            RestParameterStyleConfig.Enum style = RestParameterStyleConfig.Enum.forString(param.getAttribute("style").toUpperCase());
            if (style == null) {
                continue;
            }
            RestParameterConfig parameter = target.addNewParameter();
            parameter.setName(param.getAttribute("name"));
            parameter.setStyle(style);
            parameter.setRequired("true".equals(param.getAttribute("required")));
            if (!param.getAttribute("default").isEmpty()) {
                parameter.setValue(param.getAttribute("default"));
            }
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && localName.equals(element.getLocalName())
                    && WadlInterfaceDefinition.NAMESPACE.equals(element.getNamespaceURI())) {
                children.add(element);
            }
        }
        return children;
    }
}
