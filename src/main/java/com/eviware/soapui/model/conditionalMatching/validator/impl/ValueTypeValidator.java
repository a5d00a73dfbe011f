/*
 * Checks whether a string fits a configured value type: plain text, a number, a boolean, or a JSON
 * array whose elements are all text, all numbers or all booleans. isValid switches on the enum's
 * integer value, and the three array cases share a bracket pre-check before parsing with the
 * instance's Jackson ObjectMapper and testing the node type of every element. Parse failures on
 * the number and array paths return false instead of propagating.
 */
package com.eviware.soapui.model.conditionalMatching.validator.impl;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ValueTypeValidator {
    private ObjectMapper objectMapper = new ObjectMapper();

    public boolean isValid(String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        switch (valueType.intValue()) {
            case 1:
                // Rejects null and anything starting with "[" or ending with "]", so "[a" and "a]"
                // both fail while "" passes.
                return value != null && !value.startsWith("[") && !value.endsWith("]");
            case 2:
                try {
                    // Whatever Double.parseDouble accepts passes, including " 1e3 " with
                    // surrounding whitespace, "NaN" and "Infinity".
                    Double.parseDouble(value);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            case 3:
                // Case-insensitive, so "TRUE" passes while "yes" and "1" fail.
                return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
            case 4:
                return isValidTextArray(value);
            case 5:
                return isValidNumberArray(value);
            case 6:
                return isValidBooleanArray(value);
            default:
                return value != null && !value.isEmpty();
        }
    }

    /**
     * A cheap textual check before parsing; "[]" passes and then parses as an empty array, which
     * all three array checks accept because the element loop never runs.
     */
    private boolean isArrayFormat(String value) {
        return value.startsWith("[") && value.endsWith("]");
    }

    private boolean isValidTextArray(String value) {
        if (!isArrayFormat(value)) {
            return false;
        }
        try {
            JsonNode jsonNode = objectMapper.readTree(value);
            if (!jsonNode.isArray()) {
                return false;
            }
            for (JsonNode element : jsonNode) {
                // Node types are strict: ["1"] fails as a number array and [1] fails as a text
                // array.
                if (!element.isTextual()) {
                    return false;
                }
            }
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    private boolean isValidNumberArray(String value) {
        if (!isArrayFormat(value)) {
            return false;
        }
        try {
            JsonNode jsonNode = objectMapper.readTree(value);
            if (!jsonNode.isArray()) {
                return false;
            }
            for (JsonNode element : jsonNode) {
                if (!element.isNumber()) {
                    return false;
                }
            }
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    private boolean isValidBooleanArray(String value) {
        if (!isArrayFormat(value)) {
            return false;
        }
        try {
            JsonNode jsonNode = objectMapper.readTree(value);
            if (!jsonNode.isArray()) {
                return false;
            }
            for (JsonNode element : jsonNode) {
                // A quoted "true" is a textual node, so ["true"] is rejected here.
                if (!element.isBoolean()) {
                    return false;
                }
            }
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }
}
