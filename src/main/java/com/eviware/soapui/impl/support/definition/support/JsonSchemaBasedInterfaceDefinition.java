/*
 * Builds a definition after checking that the root document names an openapi or swagger version,
 * then parses all its documents with the Swagger parser, references resolved. parse writes each
 * document into a temporary folder, at its path relative to a base URL shared by all of them, lets
 * the parser read the root from there and deletes the folder afterwards. The static findReferences
 * gives the definition context the external files a document points at.
 */
package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.model.iface.Interface;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.parser.ObjectMapperFactory;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A Swagger 2 or OpenAPI 3 definition, read as an OpenAPI 3 model. Its documents are read from a
 * temporary folder that mirrors their places relative to the root document, so references between
 * them resolve without loading anything again.
 */
public abstract class JsonSchemaBasedInterfaceDefinition<T extends Interface<?>> extends AbstractInterfaceDefinition<T> {
    private final OpenAPI openAPI;
    private final String specificationVersion;

    protected JsonSchemaBasedInterfaceDefinition(String url, Map<String, String> parts) throws InvalidDefinitionException {
        super(url, parts);
        JsonNode root = readTree(getRootContent());
        // "openapi" is checked first, so a document with both keys reports its OpenAPI version.
        JsonNode version = root.has("openapi") ? root.get("openapi") : root.get("swagger");
        if (version == null) {
            throw new InvalidDefinitionException("[" + url + "] is neither a Swagger nor an OpenAPI definition");
        }
        specificationVersion = version.asText();
        openAPI = parse(url, parts);
    }

    public OpenAPI getOpenAPIDefinition() {
        return openAPI;
    }

    /**
     * The version of the specification the definition follows, e.g. "2.0" or "3.0.3".
     */
    public String getSpecificationVersion() {
        return specificationVersion;
    }

    /**
     * The external documents a document refers to with $ref (local "#..." references left out).
     */
    public static List<String> findReferences(String content) {
        List<String> references = new ArrayList<>();
        try {
            collectReferences(readTree(content), references);
        } catch (InvalidDefinitionException e) {
            // a document that cannot be read refers to nothing
        }
        return references;
    }

    /**
     * The parser's YAML mapper also reads JSON, so one reader serves both formats; any read
     * failure becomes an InvalidDefinitionException.
     */
    static JsonNode readTree(String content) throws InvalidDefinitionException {
        try {
            return ObjectMapperFactory.createYaml().readTree(content);
        } catch (IOException | RuntimeException e) {
            throw new InvalidDefinitionException("Not a JSON or YAML document: " + e.getMessage(), e);
        }
    }

    private static void collectReferences(JsonNode node, List<String> references) {
        if (node == null) {
            return;
        }
        JsonNode ref = node.get("$ref");
        if (ref != null && ref.isTextual()) {
            // Only the part before "#" names a document: "common.yaml#/components/schemas/Pet"
            // gives "common.yaml", and a local "#/definitions/Pet" gives an empty string, which is
            // skipped.
            String document = ref.asText().split("#", 2)[0];
            if (!document.isEmpty() && !references.contains(document)) {
                references.add(document);
            }
        }
        // Object fields and array elements are both visited, so $ref values at any depth are
        // found.
        node.forEach(child -> collectReferences(child, references));
    }

    private static OpenAPI parse(String url, Map<String, String> parts) throws InvalidDefinitionException {
        Path folder = null;
        try {
            folder = Files.createTempDirectory("definition");
            String location = null;
            // Starts from the folder of the root document; commonBase then widens it until every
            // document lies below it.
            URI base = URI.create(url).resolve(".");
            for (String key : parts.keySet()) {
                base = commonBase(base, URI.create(key));
            }
            for (Map.Entry<String, String> part : parts.entrySet()) {
                URI relative = base.relativize(URI.create(part.getKey()));
                Path file = folder.resolve(relative.getPath()).normalize();
                // A document that can't be placed under the base (another scheme or authority),
                // whose relative path is empty, or that would land outside the folder is not
                // written.
                if (relative.isAbsolute() || relative.getPath().isEmpty() || !file.startsWith(folder)) {
                    continue;
                }
                Files.createDirectories(file.getParent());
                Files.writeString(file, part.getValue());
                if (part.getKey().equals(url)) {
                    location = file.toUri().toString();
                }
            }
            ParseOptions options = new ParseOptions();
            options.setResolve(true);
            // Reading the written root file lets relative references resolve to the written
            // copies; if the root could not be written, its text is parsed directly.
            SwaggerParseResult result = location != null ? new OpenAPIParser().readLocation(location, null, options)
                    : new OpenAPIParser().readContents(parts.get(url), null, options);
            if (result.getOpenAPI() == null) {
                throw new InvalidDefinitionException("Invalid definition [" + url + "]: " + result.getMessages());
            }
            return result.getOpenAPI();
        } catch (IOException e) {
            throw new InvalidDefinitionException("Failed to read definition [" + url + "]", e);
        } finally {
            delete(folder);
        }
    }

    private static URI commonBase(URI base, URI target) {
        // Walks up one folder at a time while the target is still not below the base, on the same
        // scheme and authority, and stops at the root path. Base "file:/defs/api/" and target
        // "file:/defs/common/x.yaml" give "file:/defs/", under which the documents go to "api/..."
        // and "common/x.yaml".
        while (base.relativize(target).isAbsolute() && Objects.equals(base.getScheme(), target.getScheme())
                && Objects.equals(base.getRawAuthority(), target.getRawAuthority()) && base.getPath() != null
                && base.getPath().startsWith("/") && !base.getPath().equals("/")) {
            base = base.resolve("..");
        }
        return base;
    }

    private static void delete(Path folder) {
        if (folder == null) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts each folder's contents before the folder itself, so every folder
            // is empty when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            // a temporary folder left behind
        }
    }
}
