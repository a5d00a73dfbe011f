/*
 * Rewrites request headers and JSON bodies before matching: filterHeaders drops every header when
 * IGNORE_HEADERS is set, and filterJsonBody parses the body, filters the tree in place from the
 * leaves up and writes it back. Each node is filtered first, then tested by isIgnored against the
 * enabled options and removed from its parent if it matches; text nodes can also be turned into
 * booleans or numbers.
 */
package com.eviware.soapui.model.conditionalMatching.filters;

import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfigurationOption;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Applies a configuration's ignore options to a request before matches or signatures are made
 * from it: no headers, and no null values, empty arrays, empty objects or empty strings in the
 * body; text that reads as a boolean or number can become one.
 */
@Singleton
public class ConditionalMatchRequestFilter {
    private final ObjectMapper objectMapper = new ObjectMapper();

    public StringToStringsMap filterHeaders(Map<String, List<String>> headers, ConditionalMatchConfiguration configuration) {
        return configuration.getConfigurationOptions().contains(ConditionalMatchConfigurationOption.IGNORE_HEADERS)
                ? new StringToStringsMap() : new StringToStringsMap(headers);
    }

    /**
     * Text that is not JSON is returned as it is.
     */
    public String filterJsonBody(String body, ConditionalMatchConfiguration configuration) {
        List<ConditionalMatchConfigurationOption> options = configuration.getConfigurationOptions();
        // Without options the body is returned untouched; with any option, even one that concerns
        // headers only, it is reparsed and written back compactly.
        if (options.isEmpty()) {
            return body;
        }
        try {
            // The top node itself is never removed, so a body that filters down to nothing is
            // written as {}.
            return objectMapper.writeValueAsString(filter(objectMapper.readTree(body), options));
        } catch (JsonProcessingException e) {
            return body;
        }
    }

    private JsonNode filter(JsonNode node, List<ConditionalMatchConfigurationOption> options) {
        if (node instanceof ObjectNode object) {
            // Children are filtered before the test, so a container emptied by its own filtering
            // goes too: with the null and empty-object options, {"a":{"b":null}} becomes {}.
            object.properties().removeIf(field -> {
                field.setValue(filter(field.getValue(), options));
                return isIgnored(field.getValue(), options);
            });
        } else if (node instanceof ArrayNode array) {
            // Runs backwards, so removing element i leaves the indices still to visit unchanged.
            for (int i = array.size() - 1; i >= 0; i--) {
                array.set(i, filter(array.get(i), options));
                if (isIgnored(array.get(i), options)) {
                    array.remove(i);
                }
            }
        } else if (node.isTextual() && options.contains(ConditionalMatchConfigurationOption.AUTO_CONVERT_BOOLEANS_AND_NUMBERS)) {
            // Conversion happens before the parent's emptiness test; "" fails as a number and
            // stays text, so IGNORE_EMPTY_STRINGS still sees it.
            return convert(node.asText(), node);
        }
        return node;
    }

    private static boolean isIgnored(JsonNode node, List<ConditionalMatchConfigurationOption> options) {
        return node.isNull() && options.contains(ConditionalMatchConfigurationOption.IGNORE_NULL_VALUES)
                || node.isArray() && node.isEmpty() && options.contains(ConditionalMatchConfigurationOption.IGNORE_EMPTY_ARRAYS)
                || node.isObject() && node.isEmpty() && options.contains(ConditionalMatchConfigurationOption.IGNORE_EMPTY_OBJECTS)
                || node.isTextual() && node.asText().isEmpty() && options.contains(ConditionalMatchConfigurationOption.IGNORE_EMPTY_STRINGS);
    }

    private static JsonNode convert(String text, JsonNode node) {
        // Exact lowercase only: "True" stays text.
        if (text.equals("true") || text.equals("false")) {
            return JsonNodeFactory.instance.booleanNode(Boolean.parseBoolean(text));
        }
        try {
            // BigDecimal accepts forms such as "-1.5" or "1e3"; text with spaces, such as " 5",
            // and any other text stay unchanged.
            return JsonNodeFactory.instance.numberNode(new BigDecimal(text));
        } catch (NumberFormatException e) {
            return node;
        }
    }
}
