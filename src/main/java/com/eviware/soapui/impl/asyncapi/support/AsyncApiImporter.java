/*
 * Reads an AsyncAPI document from a URL and adds it to the project as an AsyncApiService with one
 * channel per entry of its channels map. The document is loaded, parsed and checked before the
 * service is created, so a bad definition leaves the project unchanged.
 */
package com.eviware.soapui.impl.asyncapi.support;

import com.eviware.soapui.impl.asyncapi.AsyncApiService;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.parser.ObjectMapperFactory;

import java.util.Iterator;

/**
 * Adds an AsyncAPI definition to a project: an item named after the definition's title with a
 * child for each channel. An API key goes to the server as the Authorization header.
 */
public class AsyncApiImporter {
    private final WsdlProject project;

    public AsyncApiImporter(WsdlProject project) {
        this.project = project;
    }

    public ModelItem importAsyncApi(String url, String apiKey) throws InvalidDefinitionException {
        UrlClientLoader loader = new UrlClientLoader(url);
        if (StringUtils.hasContent(apiKey)) {
            loader.setHeader("Authorization", apiKey);
        }
        JsonNode root;
        try {
            // The YAML mapper also reads JSON definitions. Any failure to load or parse becomes an
            // InvalidDefinitionException that carries the URL.
            root = ObjectMapperFactory.createYaml().readTree(loader.loadDefinition(url));
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + e.getMessage(), e);
        }
        if (root == null || !root.has("asyncapi")) {
            throw new InvalidDefinitionException("[" + url + "] is not an AsyncAPI definition");
        }
        // A missing info or title gives the default name "AsyncAPI".
        String title = root.path("info").path("title").asText("AsyncAPI");
        AsyncApiService service = project.addNewInterface(config ->
                new AsyncApiService(project, AsyncApiService.createConfig(config, title, url)));
        JsonNode channels = root.path("channels");
        // Channels are added in document order. Without a channels map there are no field names,
        // so the service stays empty.
        for (Iterator<String> names = channels.fieldNames(); names.hasNext(); ) {
            String name = names.next();
            service.addNewChannel(name, channels.get(name).path("description").asText(""));
        }
        return service;
    }
}
