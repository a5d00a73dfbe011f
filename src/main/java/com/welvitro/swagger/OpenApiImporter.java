/*
 * Reads the document once to check that it is a definition and to get its type and title, then
 * adds a RestServiceEx to the project. The service's definition context then parses the same URL
 * into an OpenAPI model, from which endpoints, resources, methods, parameters and one sample
 * request per method are built. If anything fails after the service is added, the service is
 * removed from the project again, and every failure reaches the caller as an
 * InvalidDefinitionException.
 */
package com.welvitro.swagger;

import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParameterStyleConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.support.definition.support.InvalidDefinitionException;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;
import com.eviware.soapui.impl.swagger.OpenAPIv3DefinitionContext;
import com.eviware.soapui.impl.swagger.SwaggerDefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.ObjectMapperFactory;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Imports a Swagger 2 or OpenAPI 3 definition as a RestServiceEx: the specification's type URL in
 * wadlVersion, the servers as endpoints, a resource per path, a method per operation with its
 * parameters, and a request for each method.
 */
public class OpenApiImporter extends AbstractSwaggerImporter {
    /**
     * The project that receives the imported service, and from which it is removed again if the
     * import fails.
     */
    private final WsdlProject project;

    public OpenApiImporter(WsdlProject project) {
        this.project = project;
    }

    @Override
    public AbstractRestService[] importSwagger(String swaggerUrl) throws InvalidDefinitionException {
        // A null key means that no Authorization header is sent.
        return importSwagger(swaggerUrl, null);
    }

    @Override
    public AbstractRestService[] importSwagger(String url, String apiKey) throws InvalidDefinitionException {
        // Runs before anything is added, so an unreadable URL or a document that is not a
        // definition never creates a service.
        JsonNode root = readRoot(url, apiKey);
        // readRoot has already ensured that one of the keys exists, so a document without
        // "openapi" is a Swagger one.
        String type = root.has("openapi") ? OpenAPIv3DefinitionContext.TYPE : SwaggerDefinitionContext.TYPE;
        // A missing or null title gives the name "REST API".
        String name = root.path("info").path("title").asText("REST API");
        RestServiceEx service = project.addNewInterface(config -> {
            RestServiceConfig serviceConfig = AbstractRestService.createConfig(config, name);
            serviceConfig.setWadlVersion(type);
            serviceConfig.setDefinitionUrl(url);
            return new RestServiceEx(project, serviceConfig);
        });
        try {
            AbstractDefinitionContext.uncache(url, service);
            AbstractDefinitionContext<?, ?, ?> context = service.getDefinitionContext();
            // The key is set before the definition is read through the context, so a protected URL
            // loads with the same header that readRoot used.
            context.setApiKey(apiKey);
            // Any other interface definition type fails this cast; the catch below wraps that
            // failure like any other.
            OpenAPI openAPI = ((JsonSchemaBasedInterfaceDefinition<?>) context.getInterfaceDefinition()).getOpenAPIDefinition();
            addEndpoints(service, url, openAPI.getServers());
            // A definition without paths yields a service that has only endpoints.
            if (openAPI.getPaths() != null) {
                openAPI.getPaths().forEach((path, pathItem) -> addResource(service, path, pathItem));
            }
        } catch (Exception e) {
            // The service is removed before rethrowing.
            project.removeInterface(service);
            // An InvalidDefinitionException passes through unchanged; anything else is wrapped
            // with the URL and the original message.
            throw e instanceof InvalidDefinitionException invalid ? invalid
                    : new InvalidDefinitionException("Failed to import [" + url + "]: " + e.getMessage(), e);
        }
        // Always exactly one service.
        return new AbstractRestService[] {service};
    }

    /**
     * The root document, when it is a Swagger or OpenAPI definition.
     */
    static JsonNode readRoot(String url, String apiKey) throws InvalidDefinitionException {
        UrlClientLoader loader = new UrlClientLoader(url);
        // The header is added only for a non-empty key, so null and "" both mean no Authorization
        // header.
        if (StringUtils.hasContent(apiKey)) {
            loader.setHeader(AUTHORIZATION_HEADER, apiKey);
        }
        JsonNode root;
        try {
            // The YAML reader accepts JSON documents as well, so one parser handles both formats.
            root = ObjectMapperFactory.createYaml().readTree(loader.loadDefinition(url));
        } catch (Exception e) {
            throw new InvalidDefinitionException("Failed to load [" + url + "]: " + e.getMessage(), e);
        }
        // Rejects empty input and any document that has neither top-level key, before anything is
        // added to a project.
        if (root == null || !(root.has("openapi") || root.has("swagger"))) {
            throw new InvalidDefinitionException("[" + url + "] is neither a Swagger nor an OpenAPI definition");
        }
        return root;
    }

    /**
     * Server URLs relative to the definition are taken relative to its URL.
     */
    private static void addEndpoints(AbstractRestService service, String url, List<Server> servers) {
        // Without servers, no endpoint is added.
        if (servers == null) {
            return;
        }
        for (Server server : servers) {
            String endpoint = server.getUrl();
            if (endpoint != null && !endpoint.contains("://") && url.contains("://")) {
                // A base URL that URI cannot parse throws IllegalArgumentException, which
                // importSwagger turns into InvalidDefinitionException.
                endpoint = URI.create(url).resolve(endpoint).toString();
            }
            if (endpoint != null && !endpoint.equals("/")) {
                service.addEndpoint(endpoint.replaceAll("/+$", ""));
            }
        }
    }

    private static void addResource(AbstractRestService service, String path, PathItem pathItem) {
        // The path string, for example /books/{id}, is used as both the resource's name and its
        // path.
        RestResource resource = service.addNewResource(path, path);
        // Path-level parameters go on the resource; operation-level ones go on each method below.
        addParameters(resource.getParameters(), pathItem.getParameters());
        for (Map.Entry<PathItem.HttpMethod, Operation> entry : pathItem.readOperationsMap().entrySet()) {
            Operation operation = entry.getValue();
            // Without an operationId the method is named after its HTTP verb, for example "GET".
            String name = StringUtils.hasContent(operation.getOperationId()) ? operation.getOperationId() : entry.getKey().name();
            RestMethod method = resource.addNewMethod(name, entry.getKey().name());
            if (operation.getSummary() != null) {
                method.setDescription(operation.getSummary());
            }
            addParameters(method.getParameters(), operation.getParameters());
            Content content = operation.getRequestBody() == null ? null : operation.getRequestBody().getContent();
            // Only the first entry of the content map is used, for both the media type and the
            // example.
            Map.Entry<String, MediaType> body = content == null || content.isEmpty() ? null : content.entrySet().iterator().next();
            if (body != null) {
                method.getConfig().setMediaType(body.getKey());
            }
            // Every method gets exactly one request, named "Request 1", even when it has no body.
            RestRequest request = method.addNewRequest("Request 1");
            if (body != null && body.getValue().getExample() != null) {
                // A string example is used as written; anything else is pretty-printed as JSON by
                // toText.
                request.setRequestContent(toText(body.getValue().getExample()));
            }
        }
    }

    private static void addParameters(RestParametersConfig target, List<Parameter> parameters) {
        if (parameters == null) {
            return;
        }
        for (Parameter parameter : parameters) {
            // String.valueOf turns a missing location into "null", which falls to the default
            // branch.
            RestParameterStyleConfig.Enum style = switch (String.valueOf(parameter.getIn())) {
                case "path" -> RestParameterStyleConfig.TEMPLATE;
                case "query" -> RestParameterStyleConfig.QUERY;
                case "header" -> RestParameterStyleConfig.HEADER;
                default -> null;
            };
            // Parameters in other locations, such as cookies, and parameters without a name are
            // skipped.
            if (style == null || parameter.getName() == null) {
                continue;
            }
            RestParameterConfig config = target.addNewParameter();
            config.setName(parameter.getName());
            config.setStyle(style);
            // A missing required flag counts as false.
            config.setRequired(Boolean.TRUE.equals(parameter.getRequired()));
            // An example wins over the schema's default; for example, an example of 10 becomes the
            // value "10".
            Object value = parameter.getExample() != null ? parameter.getExample()
                    : parameter.getSchema() != null ? parameter.getSchema().getDefault() : null;
            if (value != null) {
                config.setValue(toText(value));
            }
        }
    }

    /**
     * Strings are returned verbatim and other values are written as pretty-printed JSON; a map
     * {title: X} becomes multi-line JSON. If serialisation fails, toString() is used instead.
     */
    public static String toText(Object value) {
        if (value instanceof String text) {
            return text;
        }
        try {
            return ObjectMapperFactory.createJson().writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
