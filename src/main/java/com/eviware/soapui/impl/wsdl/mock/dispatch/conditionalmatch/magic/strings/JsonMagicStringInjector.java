/*
 * Replaces values in a JSON response with magic strings that point to where the same value occurs
 * in the request. inject parses both documents and records each request leaf's text together with
 * the JSONPath of its first occurrence. It then walks the response tree in place and swaps each
 * matching leaf for a TextNode built by MagicStringBuilder, then pretty-prints the result. Three
 * application settings, read for each candidate leaf, decide whether booleans, numbers and empty
 * strings may be swapped. Any failure is logged and the response is returned unchanged.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.model.settings.Settings;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.jayway.jsonpath.JsonPath;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JsonMagicStringInjector implements MagicStringInjector {
    private static final Logger log = LoggerFactory.getLogger(JsonMagicStringInjector.class);

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final MagicStringBuilder magicStringBuilder;

    @Inject
    public JsonMagicStringInjector(final MagicStringBuilder magicStringBuilder) {
        this.magicStringBuilder = magicStringBuilder;
    }

    @Override
    public String inject(final String request, final String response) {
        try {
            // On any exception, including invalid JSON in either document, the original response
            // string is returned as it was given, not pretty-printed.
            return inject(parseJson(request), parseJson(response));
        } catch (final Exception e) {
            log.error("Could not inject magic strings into response", e);
            return response;
        }
    }

    private String inject(final JsonNode request, final JsonNode response) throws JsonProcessingException {
        final Map<String, JsonPath> magicStrings = buildMagicStrings(request);

        // The output is always pretty-printed, so its formatting can differ from the input even
        // when no value is replaced.
        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(transformNode(response, magicStrings));
    }

    private Map<String, JsonPath> buildMagicStrings(final JsonNode node) {
        final Map<String, JsonPath> magicStrings = new HashMap<>();

        // Only the fields of the root are walked; a request whose root is an array or a plain
        // value yields an empty map, and then nothing in the response is replaced.
        node.fields().forEachRemaining(
                field -> traverseNode(field.getValue(), "$" + JsonStringUtils.keyPath(field.getKey()), magicStrings));

        return magicStrings;
    }

    private void traverseNode(
            final JsonNode node, final String currentPath, final Map<String, JsonPath> magicStrings) {
        if (node.isValueNode()) {
            // Keys are leaf texts, so the string "5" and the number 5 share a key. putIfAbsent
            // keeps the first path in document order: for {"a":"x","b":["x"]}, the text "x" maps
            // to $['a'].
            magicStrings.putIfAbsent(node.asText(), JsonPath.compile(currentPath));
            return;
        }

        if (node.isArray()) {
            final AtomicInteger counter = new AtomicInteger(0);

            // The counter supplies each element's index in iteration order, so the second element
            // of $['b'] gets the path $['b'][1].
            node.elements().forEachRemaining(
                    arrayNode -> traverseNode(arrayNode, currentPath + "[" + counter.getAndIncrement() + "]", magicStrings));
        }

        if (node.isObject()) {
            node.fields().forEachRemaining(
                    field -> traverseNode(field.getValue(),
                            currentPath + JsonStringUtils.keyPath(field.getKey()),
                            magicStrings));
        }
    }

    private JsonNode parseJson(final String json) throws JsonProcessingException {
        return objectMapper.readTree(json);
    }

    private JsonNode transformNode(final JsonNode node, final Map<String, JsonPath> magicStrings) {
        if (node.isValueNode()) {
            // Leaves are matched by text alone, whatever their JSON type. For example, a request
            // "id":"42" matches a response number 42, which is replaced only when the numeric
            // setting allows it.
            if (magicStrings.containsKey(node.asText()) && !cannotBeTransformed(node)) {
                // The magic string is built from the stored path and from the response value
                // tagged with its type; for example, the number 42 becomes the INTEGER prefix
                // followed by "42".
                final String magicString = magicStringBuilder.build(magicStrings.get(node.asText()).getPath(), JsonStringUtils.mapToStringWithType(node));
                return new TextNode(magicString);
            }
            return node;
        }

        if (node.isArray()) {
            final AtomicInteger counter = new AtomicInteger(0);

            // Each element is written back at its own index, so the array keeps its size and order
            // and is changed in place.
            node.elements().forEachRemaining(
                    arrayNode -> ((ArrayNode) node).set(counter.getAndIncrement(), transformNode(arrayNode, magicStrings)));
        }

        if (node.isObject()) {
            node.fields().forEachRemaining(
                    field -> ((ObjectNode) node).set(field.getKey(), transformNode(field.getValue(), magicStrings)));
        }

        return node;
    }

    private boolean cannotBeTransformed(final JsonNode node) {
        final Settings settings = ApplicationEnvironment.getSettings();
        // Each setting defaults to false, so unless it is enabled, booleans, numbers and leaves
        // with empty text are never replaced; a JSON null has the text "null" and is not treated
        // as empty.
        return (!settings.getBoolean(VirtTransactionLogPrefs.ENABLE_BOOLEAN_VALUES_FOR_PROPERTY_EXPANSION, false) && node.isBoolean()) ||
                (!settings.getBoolean(VirtTransactionLogPrefs.ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION, false) && node.isNumber()) ||
                (!settings.getBoolean(VirtTransactionLogPrefs.ENABLE_EMPTY_STRINGS_FOR_PROPERTY_EXPANSION, false) && node.asText().isEmpty());
    }
}
