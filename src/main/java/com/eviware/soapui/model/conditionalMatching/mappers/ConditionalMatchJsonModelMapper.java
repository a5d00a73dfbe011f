/*
 * Converts in both directions between JSON request bodies with header maps and the
 * ConditionalMatchModelConfig tree. On the way in, a body that does not look like JSON is replaced
 * by an empty object after a warning. mapBodyFromJson then walks the parsed tree recursively,
 * adding one body child per field. Each header key becomes an EQUALS header. On the way out,
 * mapToJSON rebuilds a Jackson tree from the body's children: each node is classified by its child
 * count, its value count and whether its children carry "[n]" names, and the result is
 * pretty-printed with the shared ObjectMapper.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchRequestFileModel;
import com.eviware.soapui.model.conditionalMatching.services.Util;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

@Singleton
public class ConditionalMatchJsonModelMapper {

    /**
     * Integers of up to nine characters go through Integer.parseInt, and longer ones become
     * BigDecimal; a leading minus sign counts, so "-123456789" (length 10) becomes a BigDecimal.
     */
    private static int INTEGER_RANGE_MAX_LENGTH = 9;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public void mapFromFile(ConditionalMatchRequestFileModel requestFileModel, ConditionalMatchModelConfig model) {
        String bodyJson = requestFileModel.getRequestModel().getBody();
        // When the check fails, the body becomes "{}", so an empty body child is still created and
        // the headers are still mapped.
        if (!JsonUtil.seemsToBeJson(bodyJson)) {
            var message = "Body for request %s does not seem to be a valid JSON and will not be loaded.".formatted(requestFileModel.getRequestModel().getName());
            UISupport.showWarnMessage(message);
            bodyJson = "{}";
        }
        // The file model's headers are turned into a StringToStringsMap so addHeaders can walk
        // them key by key.
        var headers = new StringToStringsMap(requestFileModel.getRequestModel().getHeaders());

        mapBodyFromJson(bodyJson, model.addNewBody());
        addHeaders(model, headers);
    }

    public void mapFromRestRequest(RestRequest restRequest, ConditionalMatchModelConfig model) {
        String bodyJson;
        if (JsonUtil.seemsToBeJson(restRequest.getRequestContent())) {
            bodyJson = restRequest.getRequestContent();
        } else {
            var message = "Body for request %s does not seem to be a valid JSON and will not be loaded.".formatted(restRequest.getName());
            UISupport.showWarnMessage(message);
            bodyJson = "{}";
        }

        StringToStringsMap headers = restRequest.getRequestHeaders();
        mapBodyFromJson(bodyJson, model.addNewBody());
        addHeaders(model, headers);
    }

    /**
     * Creates a fresh config from the factory and fills it with the same steps as
     * mapFromRestRequest.
     */
    public ConditionalMatchModelConfig mapFromRestRequestToConfig(RestRequest restRequest) {
        var model = ConditionalMatchModelConfig.Factory.newInstance();
        mapFromRestRequest(restRequest, model);
        return model;
    }

    public String mapToJSON(@NotNull ConditionalMatchModelConfig model) throws JsonProcessingException {
        // A body that is set but has neither children nor values returns "{}" straight away; an
        // unset body gives false here and is handled by the else branch below.
        if (hasEmptyBody(model)) {
            return "{}";
        }

        var rootNode = objectMapper.createObjectNode();

        // The body is put into rootNode under its own name and read back under the null key, so
        // the output is the body's content when the body has no name. With no body at all, an
        // empty object is stored under the null key and serialised as {}.
        Optional.ofNullable(model.getBody())
                .ifPresentOrElse(
                        body -> addChildren(rootNode, List.of(body)),
                        () -> rootNode.put(null, objectMapper.createObjectNode())
                );

        return objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(rootNode.get(null));
    }

    /**
     * Adds one header entry per key, each with the EQUALS operator and every value listed for that
     * key, in the map's iteration order.
     */
    protected void addHeaders(ConditionalMatchModelConfig model, StringToStringsMap headers) {
        headers.forEach((key, values) -> {
            var configHeader = model.addNewHeader();
            configHeader.setName(key);
            configHeader.setOperator(ConditionalMatchOperatorConfig.EQUALS);
            values.forEach(configHeader::addValue);
        });
    }

    /**
     * If a body passes the JSON check but then fails to parse, the failure is rethrown as an
     * unchecked RuntimeException.
     */
    protected void mapBodyFromJson(String json, ConditionalMatchBodyModelConfig body) {
        try {
            var node = objectMapper.readTree(json);
            buildModel(body, node);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    private void buildModel(ConditionalMatchBodyModelConfig root, JsonNode node) {
        // Only object fields are visited, so a root that is an array or a scalar leaves the body
        // without children.
        node.fields().forEachRemaining(field -> mapFieldToNodeParameter(root, field));
    }

    private void mapFieldToNodeParameter(ConditionalMatchBodyModelConfig root, Map.Entry<String, JsonNode> field) {
        var key = field.getKey();
        var jsonNode = field.getValue();

        // Scalars, including JSON null, become EQUALS leaves holding their asText value. A null
        // field is stored as the text "null" with the TEXT type.
        if (jsonNode.isValueNode()) {
            var leafChild = root.addNewChild();
            leafChild.setName(key);
            leafChild.addValue(jsonNode.asText());
            leafChild.setOperator(ConditionalMatchOperatorConfig.EQUALS);

            var leafChildType = determineLeafValueType(jsonNode);
            leafChild.setValueType(leafChildType);
            return;
        }

        // An object gets a named child with no operator and no value, and its fields are mapped
        // below it.
        if (jsonNode.isObject()) {
            var objectChild = root.addNewChild();
            objectChild.setName(key);

            buildModel(objectChild, jsonNode);
            return;
        }

        if (jsonNode.isArray()) {
            var arrayChild = root.addNewChild();
            arrayChild.setName(key);

            AtomicInteger indexCounter = new AtomicInteger(0);

            // An empty array gets IS_EMPTY and no value type; its loop below adds nothing.
            if (jsonNode.isEmpty()) {
                arrayChild.setOperator(ConditionalMatchOperatorConfig.IS_EMPTY);
            } else if (!jsonNode.isEmpty()) {
                boolean isBooleanArray = true;
                boolean isNumericArray = true;

                // An array made only of booleans is ARRAY_BOOLEAN, one made only of numbers is
                // ARRAY_NUMBER, and anything mixed is ARRAY_TEXT. For example, [1, 2.5] gives
                // ARRAY_NUMBER, while [1, true] clears both flags and gives ARRAY_TEXT.
                for (JsonNode element : jsonNode) {
                    if (!element.isBoolean()) {
                        isBooleanArray = false;
                    }
                    if (!element.isNumber()) {
                        isNumericArray = false;
                    }
                    if (!isBooleanArray && !isNumericArray) {
                        arrayChild.setValueType(ConditionalMatchValueTypeConfig.ARRAY_TEXT);
                        break;
                    }
                }

                if (isBooleanArray) {
                    arrayChild.setValueType(ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN);
                } else if (isNumericArray) {
                    arrayChild.setValueType(ConditionalMatchValueTypeConfig.ARRAY_NUMBER);
                } else {
                    arrayChild.setValueType(ConditionalMatchValueTypeConfig.ARRAY_TEXT);
                }
            }

            // One counter is shared by all elements and only object elements use it. For example,
            // ["a", {…}, {…}] stores the value "a" on the array node and adds the children "[0]"
            // and "[1]".
            jsonNode.elements().forEachRemaining(element -> buildArrayItem(element, arrayChild, indexCounter));
        }
    }

    private void buildArrayItem(JsonNode element, ConditionalMatchBodyModelConfig arrayChild, AtomicInteger indexCounter) {
        if (element.isObject()) {
            var arrayElementChild = arrayChild.addNewChild();
            arrayElementChild.setName("[" + indexCounter.getAndIncrement() + "]");
            buildModel(arrayElementChild, element);
        } else {
            // Each non-object element sets EQUALS on the array node and appends its asText to that
            // node's own value list.
            arrayChild.setOperator(ConditionalMatchOperatorConfig.EQUALS);
            arrayChild.addValue(element.asText());
        }
    }

    private boolean hasEmptyBody(ConditionalMatchModelConfig match) {
        if (Objects.nonNull(match) && match.isSetBody() && match.getBody().getChildList().isEmpty()
                && match.getBody().getValueList().isEmpty()) {
            return true;
        }
        return false;
    }

    private void addChildren(ObjectNode parent, List<ConditionalMatchBodyModelConfig> children) {
        children.forEach(child -> addChild(parent, child));
    }

    private void addChildren(ArrayNode parent, List<ConditionalMatchBodyModelConfig> children) {
        children.forEach(child -> addChild(parent, child));
    }

    private void addChild(ObjectNode parent, ConditionalMatchBodyModelConfig child) {
        // Util.resolveType is given the stored type and the value count, and its result is written
        // back into the config, so calling mapToJSON changes the model.
        child.setValueType(Util.resolveType(child.getValueType(), child.getValueArray().length));
        var isArrayType = Util.isArrayType(child.getValueType(), child.getValueArray().length);

        // The order of these checks matters. Every complex array also passes isObjectNode, so
        // indexed children must be tested first or they would be written as an object with "[0]"
        // keys.
        if (!isArrayType && isValueNode(child)) {
            String value = getLeafNodeValue(child);
            putValue(parent, child.getName(), value, child.getValueType());
        } else if (isComplexArrayNode(child)) {
            var arrayNode = parent.putArray(child.getName());
            addChildren(arrayNode, child.getChildList());
        } else if (isObjectNode(child)) {
            var objectNode = parent.putObject(child.getName());
            addChildren(objectNode, child.getChildList());
        } else if (isArrayType || isSimpleArrayNode(child)) {
            buildArray(parent, child.getName(), child.getValueList(), child.getValueType());
        }
    }

    /**
     * The array is created before any value is added, so a list with no values, or a type that
     * matches none of the branches, still yields [].
     */
    private void buildArray(ObjectNode parent, String name, List<String> valueList, ConditionalMatchValueTypeConfig.Enum valueType) {
        parent.putArray(name);

        if (valueType == ConditionalMatchValueTypeConfig.ARRAY_TEXT) {
            valueList.forEach(value -> parent.withArray(name).add(value));
        } else if (valueType == ConditionalMatchValueTypeConfig.ARRAY_NUMBER) {
            valueList.forEach(value -> {
                // Each value is parsed like a scalar number: "3.5" becomes a double, "12345678901"
                // (11 characters) becomes a BigDecimal, and "42" becomes an int.
                if (value.contains(".")) {
                    parent.withArray(name).add(Double.parseDouble(value));
                } else if (value.length() > INTEGER_RANGE_MAX_LENGTH) {
                    parent.withArray(name).add(new BigDecimal(value));
                } else {
                    parent.withArray(name).add(Integer.parseInt(value));
                }
            });
        } else if (valueType == ConditionalMatchValueTypeConfig.ARRAY_BOOLEAN) {
            valueList.forEach(value -> parent.withArray(name).add(Boolean.parseBoolean(value)));
        }
    }

    /**
     * Any value type other than TEXT, NUMBER or BOOLEAN writes no field.
     */
    private void putValue(ObjectNode parent, String name, String value, ConditionalMatchValueTypeConfig.Enum valueType) {
        if (valueType == ConditionalMatchValueTypeConfig.TEXT) {
            parent.put(name, value);
        } else if (valueType == ConditionalMatchValueTypeConfig.NUMBER) {
            putNumericValue(parent, name, value);
        } else if (valueType == ConditionalMatchValueTypeConfig.BOOLEAN) {
            parent.put(name, Boolean.parseBoolean(value));
        }
    }

    /**
     * Uses the same rules as the numeric arrays: a dot gives a double, more than nine characters
     * give a BigDecimal, and anything else gives an int.
     */
    private void putNumericValue(ObjectNode parent, String name, String value) {
        if (value.contains(".")) {
            parent.put(name, Double.parseDouble(value));
        } else if (value.length() > INTEGER_RANGE_MAX_LENGTH) {
            parent.put(name, new BigDecimal(value));
        } else {
            parent.put(name, Integer.parseInt(value));
        }
    }

    /**
     * Array elements skip type resolution. Simple-array children are tested before complex ones,
     * and object elements lose their own names because addObject creates unnamed entries.
     */
    private void addChild(ArrayNode parent, ConditionalMatchBodyModelConfig child) {
        if (isValueNode(child)) {
            var value = getLeafNodeValue(child);
            // The value is added as a string, even when it looks numeric or boolean.
            parent.add(value);

        } else if (isSimpleArrayNode(child)) {
            var arrayNode = parent.addArray();
            child.getValueList().forEach(arrayNode::add);

        } else if (isComplexArrayNode(child)) {
            var arrayNode = parent.addArray();
            addChildren(arrayNode, child.getChildList());

        } else if (isObjectNode(child)) {
            var objectNode = parent.addObject();
            addChildren(objectNode, child.getChildList());
        }
    }

    /**
     * A node with no children and at most one value counts as a leaf, so an empty node renders as
     * "".
     */
    private boolean isValueNode(ConditionalMatchBodyModelConfig child) {
        return child.sizeOfChildArray() == 0 && child.sizeOfValueArray() <= 1;
    }

    private boolean isSimpleArrayNode(ConditionalMatchBodyModelConfig child) {
        return child.sizeOfChildArray() == 0 && child.sizeOfValueArray() > 1;
    }

    private boolean isComplexArrayNode(ConditionalMatchBodyModelConfig child) {
        // Every child must be named "[n]". For example, children "[0]" and "[1]" qualify, while a
        // single child named "id" makes the node an object.
        return child.sizeOfChildArray() > 0 && areChildrenIndexed(child);
    }

    private boolean isObjectNode(ConditionalMatchBodyModelConfig child) {
        return child.sizeOfChildArray() > 0;
    }

    private boolean areChildrenIndexed(ConditionalMatchBodyModelConfig child) {
        return child.getChildList()
                .stream()
                .allMatch(this::isIndexedNode);
    }

    /**
     * "[12]" yields "12" and passes. "[]" yields "" and fails on NumberFormatException, and "[-1]"
     * fails the non-negative test.
     */
    private boolean isIndexedNode(ConditionalMatchBodyModelConfig child) {
        return child.isSetName()
                && child.getName().startsWith("[")
                && child.getName().endsWith("]")
                && isNonNegativeInteger(child.getName().substring(1, child.getName().length() - 1));
    }

    private boolean isNonNegativeInteger(String value) {
        try {
            return Integer.parseInt(value) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A node without values reads as the empty string; otherwise only its first value is used.
     */
    private String getLeafNodeValue(ConditionalMatchBodyModelConfig node) {
        return node.sizeOfValueArray() == 0 ? "" : node.getValueArray(0);
    }

    /**
     * Anything that is neither boolean nor numeric, including strings and null, is treated as
     * TEXT.
     */
    private ConditionalMatchValueTypeConfig.Enum determineLeafValueType(JsonNode node) {
        if (node.isBoolean()) {
            return ConditionalMatchValueTypeConfig.BOOLEAN;
        } else if (node.isNumber()) {
            return ConditionalMatchValueTypeConfig.NUMBER;
        } else {
            return ConditionalMatchValueTypeConfig.TEXT;
        }

    }

}
