/*
 * Generates REST virtual actions from a REST service's resources. When an OpenAPI model can be
 * read, it fills each new action's single response from that model. generateMockService gives the
 * shared generator a creator and a filler. The filler walks resources and methods, skips
 * path-method pairs that already have an action, and finds the matching OpenAPI operation by full
 * path and HTTP method. fillResponse picks a status and content type, then uses an inline example
 * or builds a value with sample, which follows $ref links into the components up to a fixed depth.
 */
package com.eviware.soapui.impl.wsdl.actions.iface;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequestInterface.HttpMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.definition.support.JsonSchemaBasedInterfaceDefinition;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.swagger.OpenApiImporter;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.responses.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes a REST virtual service of an API, or adds to one: a virtual action per method, answering
 * with the example of the method's first success response, else with a sample of its schema.
 */
public class RestMockServiceGenerator extends MockServiceGenerator<RestMockService> {
    private static final Logger log = LoggerFactory.getLogger(RestMockServiceGenerator.class);
    /**
     * Recursion limit for sample. Depth starts at 0 and each step into a $ref, composition,
     * property or item adds one, so levels 0 to 10 are sampled and anything deeper becomes null.
     * This also ends self-referencing schemas.
     */
    private static final int MAX_SAMPLE_DEPTH = 10;

    public RestMockServiceGenerator(MachineResourceService machineResourceService) {
        super(machineResourceService);
    }

    /**
     * Null when the user cancels. Methods that the service already answers are left as they are.
     */
    public RestMockService generateMockService(AbstractRestService service, boolean canAddToExisingVirt,
                                               @Nullable String suggestedVirtName) {
        WsdlProject project = service.getProject();
        // The creator adds a new REST virtual service to the project; the filler runs on whichever
        // service was chosen.
        return generate(service, project, project.getRestMockServiceList(), canAddToExisingVirt, suggestedVirtName,
                project::addNewRestMockService, mockService -> addActions(mockService, service));
    }

    private static void addActions(RestMockService mockService, AbstractRestService service) {
        // Read once per generation and shared by all resources. When it is null, new actions still
        // get an empty "Response 1".
        OpenAPI openAPI = readDefinition(service);
        for (RestResource resource : service.getOperationList()) {
            // The paths map is keyed by the resource's full path exactly as stored. A key that
            // differs in form finds no operation, and the response stays empty.
            PathItem pathItem = openAPI == null || openAPI.getPaths() == null ? null : openAPI.getPaths().get(resource.getFullPath());
            for (RestMethod method : resource.getRestMethodList()) {
                // The stored method string must match an HttpMethod constant name, since valueOf
                // throws otherwise.
                HttpMethod httpMethod = HttpMethod.valueOf(method.getMethod());
                // An existing action for the same method and path is left untouched, so running
                // generation again only adds the missing actions.
                if (mockService.findMockAction(httpMethod, resource.getFullPath()) == null) {
                    RestMockAction action = mockService.addNewMockAction(httpMethod, resource.getFullPath(), method.getName());
                    Operation operation = pathItem == null ? null
                            : pathItem.readOperationsMap().get(PathItem.HttpMethod.valueOf(httpMethod.name()));
                    // Every new action gets exactly one response, "Response 1". It is filled only
                    // when an operation was found.
                    fillResponse(action.addNewMockResponse("Response 1"), operation, openAPI);
                }
            }
        }
    }

    private static OpenAPI readDefinition(AbstractRestService service) {
        try {
            // Only a JSON-schema-based definition yields an OpenAPI model; other definition kinds
            // give null without logging.
            return service.getDefinitionContext().getInterfaceDefinition() instanceof JsonSchemaBasedInterfaceDefinition<?> definition
                    ? definition.getOpenAPIDefinition() : null;
        } catch (Exception e) {
            log.warn("No definition of [{}] to take responses from: {}", service.getName(), e.getMessage());
            return null;
        }
    }

    private static void fillResponse(RestMockResponse response, Operation operation, OpenAPI openAPI) {
        // Without an operation or any declared responses, the response keeps its defaults.
        if (operation == null || operation.getResponses() == null || operation.getResponses().isEmpty()) {
            return;
        }
        // The first key starting with "2", in map order, wins. If there is none, the first
        // response of any code is used, such as "default". For example, keys "404", "201", "200"
        // pick "201".
        Map.Entry<String, ApiResponse> chosen = operation.getResponses().entrySet().stream()
                .filter(entry -> entry.getKey().startsWith("2")).findFirst()
                .orElse(operation.getResponses().entrySet().iterator().next());
        // Only three-digit keys set the status. "default" or "2XX" leave the response's status as
        // it was, while "201" sets 201.
        if (chosen.getKey().matches("\\d{3}")) {
            response.setResponseHttpStatus(Integer.parseInt(chosen.getKey()));
        }
        ApiResponse apiResponse = chosen.getValue();
        Components components = openAPI.getComponents();
        // A response $ref is resolved once, by its last path segment, against the component
        // responses. A missing entry gives null and an empty response. A target that is itself a
        // reference is not followed further.
        if (apiResponse.get$ref() != null && components != null && components.getResponses() != null) {
            apiResponse = components.getResponses().get(refName(apiResponse.get$ref()));
        }
        if (apiResponse == null || apiResponse.getContent() == null || apiResponse.getContent().isEmpty()) {
            return;
        }
        // Only the first media type in map order is used. For example, with application/json
        // listed before application/xml, JSON is taken.
        Map.Entry<String, MediaType> content = apiResponse.getContent().entrySet().iterator().next();
        MediaType mediaType = content.getValue();
        // Precedence: the media type's single example first, then the value of its first named
        // example, then a sample built from its schema.
        Object example = mediaType.getExample() != null ? mediaType.getExample()
                : mediaType.getExamples() != null && !mediaType.getExamples().isEmpty()
                ? mediaType.getExamples().values().iterator().next().getValue()
                : sample(mediaType.getSchema(), components, 0);
        // The content type is set even when no example could be built.
        response.setContentType(content.getKey());
        if (example != null) {
            response.setResponseContent(OpenApiImporter.toText(example));
        }
    }

    /**
     * A value that fits the schema: its example, default or first allowed value, else one built
     * from its type.
     */
    private static Object sample(Schema<?> schema, Components components, int depth) {
        // A null schema or an exceeded depth ends that branch with null. In the parent, this shows
        // up as a null property value or a null array element.
        if (schema == null || depth > MAX_SAMPLE_DEPTH) {
            return null;
        }
        if (schema.get$ref() != null) {
            // For example, "#/components/schemas/Pet" looks up "Pet". With no component schemas,
            // the result is null.
            return components == null || components.getSchemas() == null ? null
                    : sample(components.getSchemas().get(refName(schema.get$ref())), components, depth + 1);
        }
        // An example takes precedence over a default.
        if (schema.getExample() != null || schema.getDefault() != null) {
            return schema.getExample() != null ? schema.getExample() : schema.getDefault();
        }
        // With an enum, its first listed value is returned.
        if (schema.getEnum() != null && !schema.getEnum().isEmpty()) {
            return schema.getEnum().get(0);
        }
        if (schema.getOneOf() != null || schema.getAnyOf() != null) {
            // oneOf takes precedence over anyOf, and only the first alternative is sampled.
            return sample((schema.getOneOf() != null ? schema.getOneOf() : schema.getAnyOf()).get(0), components, depth + 1);
        }
        if (schema.getAllOf() != null) {
            // Each allOf part is sampled. Parts that give maps are merged, with later parts
            // overwriting earlier keys. Non-map samples are dropped, so with no map parts the
            // result is an empty map.
            Map<String, Object> merged = new LinkedHashMap<>();
            for (Schema<?> part : schema.getAllOf()) {
                if (sample(part, components, depth + 1) instanceof Map<?, ?> map) {
                    map.forEach((key, value) -> merged.put(String.valueOf(key), value));
                }
            }
            return merged;
        }
        // Properties are checked before items. The LinkedHashMap keeps the declared property
        // order.
        if (schema.getProperties() != null) {
            Map<String, Object> object = new LinkedHashMap<>();
            schema.getProperties().forEach((name, property) -> object.put(name, sample(property, components, depth + 1)));
            return object;
        }
        if (schema.getItems() != null) {
            List<Object> array = new ArrayList<>();
            // An array sample holds exactly one element sampled from the item schema.
            array.add(sample(schema.getItems(), components, depth + 1));
            return array;
        }
        // String.valueOf turns a null type into "null", which falls to the default case and gives
        // null. For example, type "integer" gives 0 and type "boolean" gives true.
        return switch (String.valueOf(schema.getType())) {
            case "string" -> "string";
            case "integer" -> 0;
            case "number" -> 0.0;
            case "boolean" -> true;
            case "object" -> Map.of();
            default -> null;
        };
    }

    private static String refName(String ref) {
        // Returns the text after the last '/'. A ref without any '/' is returned whole, since
        // lastIndexOf gives -1.
        return ref.substring(ref.lastIndexOf('/') + 1);
    }
}
