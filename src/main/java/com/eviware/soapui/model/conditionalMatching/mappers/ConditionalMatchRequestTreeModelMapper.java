/*
 * Builds a ConditionalMatchRequestTreeModel from a RestMockRequest. Headers are copied as they
 * are, without filtering. A blank body is treated as "{}"; a body that does not look like JSON, or
 * fails to parse after filtering, makes mapRequest return null, so callers must handle null. The
 * parsed body is walked recursively into ConditionalMatchRequestBodyNodeModel nodes, and unlike
 * the config mapper, every array element gets its own index item, whether it is a scalar, an
 * object or a nested array.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.impl.conditionalmatchconfig.ConditionalMatchConfiguration;
import com.eviware.soapui.impl.rest.mock.RestMockRequest;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestBodyNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestTreeModel;
import com.eviware.soapui.model.conditionalMatching.filters.ConditionalMatchRequestFilter;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class ConditionalMatchRequestTreeModelMapper {
    private final ObjectMapper objectMapper = new ObjectMapper();

    private ConditionalMatchRequestFilter requestFilter;

    @Inject
    public ConditionalMatchRequestTreeModelMapper(ConditionalMatchRequestFilter requestFilter) {
        this.requestFilter = requestFilter;
    }

    /**
     * Replaces the filter given at construction; later mapRequest calls use the new one.
     */
    public void setRequestFilter(ConditionalMatchRequestFilter requestFilter) {
        this.requestFilter = requestFilter;
    }

    public ConditionalMatchRequestTreeModel mapRequest(RestMockRequest request, ConditionalMatchConfiguration conditionalMatchConfiguration) {
        var model = new ConditionalMatchRequestTreeModel();

        StringToStringsMap headers = request.getRequestHeaders();
        // Headers are added before the body checks, but the model is discarded whenever null is
        // returned below.
        headers.keySet().forEach(key -> model.addHeader(key, (List) headers.get(key)));

        var requestJsonBody = request.getRequestContent();
        // A request without a body still yields a model with an empty body.
        if (StringUtils.isBlank(requestJsonBody)) {
            requestJsonBody = "{}";
        }
        if (!JsonUtil.seemsToBeJson(requestJsonBody)) {
            return null;
        }
        // Filtering works on the raw text, before parsing.
        requestJsonBody = requestFilter.filterJsonBody(requestJsonBody, conditionalMatchConfiguration);
        try {
            var node = objectMapper.readTree(requestJsonBody);
            buildRequestBodyModel(model.getBody(), node);
            return model;
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    private void buildRequestBodyModel(ConditionalMatchRequestBodyNodeModel body, JsonNode node) {
        node.fields().forEachRemaining(field -> mapFieldToRequestBodyModel(body, field));
    }

    private void mapFieldToRequestBodyModel(ConditionalMatchRequestBodyNodeModel root, Map.Entry<String, JsonNode> field) {
        var key = field.getKey();
        var jsonNode = field.getValue();

        // Scalars become simple items holding their asText, so JSON null is stored as "null".
        if (jsonNode.isValueNode()) {
            root.addChild(ConditionalMatchRequestBodyNodeModel.createSimpleItem(key, jsonNode.asText()));
            return;

        } else if (jsonNode.isObject()) {
            // The child is filled in before it is attached to its parent.
            var objectChild = ConditionalMatchRequestBodyNodeModel.createObjectOrArray(key);

            buildRequestBodyModel(objectChild, jsonNode);
            root.addChild(objectChild);
            return;

        } else if (jsonNode.isArray()) {
            var arrayChild = ConditionalMatchRequestBodyNodeModel.createObjectOrArray(key);

            processArray(arrayChild, jsonNode);
            root.addChild(arrayChild);
        }
    }

    private void processArray(ConditionalMatchRequestBodyNodeModel root, JsonNode jsonNode) {
        // Each array has its own counter starting at 0, so indices match positions. For example,
        // ["x", {…}, […]] gives items 0, 1 and 2.
        AtomicInteger index = new AtomicInteger(0);
        jsonNode.elements().forEachRemaining(element -> processArrayItem(root, element, index.getAndIncrement()));
    }

    private void processArrayItem(ConditionalMatchRequestBodyNodeModel root, JsonNode jsonNode, int index) {
        // Scalars become simple items that hold their text. Objects and arrays become object items
        // filled by recursion, and a nested array is numbered from 0 again.
        var arrayItem = jsonNode.isValueNode() ? ConditionalMatchRequestBodyNodeModel.createArraySimpleItem(index, jsonNode.asText())
                : ConditionalMatchRequestBodyNodeModel.createArrayObjectItem(index);
        if (jsonNode.isObject()) {
            buildRequestBodyModel(arrayItem, jsonNode);
        } else if (jsonNode.isArray()) {
            processArray(arrayItem, jsonNode);
        }
        root.addChild(arrayItem);
    }

}
