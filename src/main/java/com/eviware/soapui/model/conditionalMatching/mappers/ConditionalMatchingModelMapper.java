/*
 * Converts conditional-match data in both directions between the editor's
 * ConditionalMatchingEditorDataModel and the stored ConditionalMatchModelConfig. The editor model
 * holds a body tree and a header tree of ConditionalMatchingNodeModel nodes. Writing to config
 * first empties the existing body children and headers. It then walks the editor trees, turning
 * each node's condition into a config operator and its text into one or more stored values.
 * Reading back rebuilds the trees, and formatList joins several stored values into one bracketed
 * list string.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.eviware.soapui.model.conditionalMatching.services.Util;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Objects;

@Singleton
public class ConditionalMatchingModelMapper {

    /**
     * Used only by setValidValue, to parse the text of array-typed values as JSON.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Overwrites the name, signature name and response name, then replaces all body and header
     * content. The body element is created first when it is absent, because
     * mapMatchingTreeToBodyModel writes into model.getBody().
     */
    public void mapToConditionalMatchModelConfig(ConditionalMatchingEditorDataModel editorModel, ConditionalMatchModelConfig model){
        model.setName(editorModel.getConditionalMatchName());
        model.setSignatureName(editorModel.getSignatureName());
        model.setResponseName(editorModel.getResponseName());
        if(!model.isSetBody()){
            model.addNewBody();
        }
        mapMatchingTreeToBodyModel(editorModel.getBodyMatchingTree(), model.getBody());
        // Headers are appended through addNewHeader while mapping, so the old list must be emptied
        // first or entries would pile up on each save.
        model.getHeaderList().clear();
        mapMatchingTreeToHeaderModel(editorModel.getHeadersMatchingTree(), model);
    }

    /**
     * Refills an existing editor model in place rather than building a new one. Each tree's root
     * children are cleared before refilling so earlier nodes do not remain. The response name and
     * verify-header flag are left as they were.
     */
    public void mapToConditionalMatchingEditorDialogModelFromConfig(ConditionalMatchingEditorDataModel editorModel, ConditionalMatchModelConfig config){
        editorModel.setConditionalMatchName(config.getName());
        editorModel.getBodyMatchingTree().getRoot().getChildren().clear();
        mapBodyToMatchingTreeModel(editorModel.getBodyMatchingTree(), config.getBody());
        editorModel.getHeadersMatchingTree().getRoot().getChildren().clear();
        mapHeadersToMatchingTreeModel(editorModel.getHeadersMatchingTree(), config.getHeaderList());
        editorModel.setSignatureName(config.getSignatureName());
    }

    /**
     * Each root child becomes one header. The terminal toList is what runs the stream, and
     * mapNodeToHeaderModel appends each header to model as a side effect, so the returned list
     * only mirrors what was added.
     */
    private List<ConditionalMatchHeaderModelConfig> mapMatchingTreeToHeaderModel (ConditionalMatchingTreeModel headersTree, ConditionalMatchModelConfig model) {
        return headersTree.getRoot().getChildren().stream()
                .map(headerTreeModel -> mapNodeToHeaderModel(headerTreeModel, model)).toList();
    }

    private ConditionalMatchHeaderModelConfig mapNodeToHeaderModel(ConditionalMatchingNodeModel headerTreeModel, ConditionalMatchModelConfig model){
        ConditionalMatchHeaderModelConfig header = model.addNewHeader();
        header.setName(headerTreeModel.getName());
        // The editor Operator name must match a config operator name. The condition is read
        // without a null check, so every header node needs one.
        header.setOperator(ConditionalMatchOperatorConfig.Enum.forString(headerTreeModel.getCondition().name()));
        header.setIsCaseSensitive(headerTreeModel.isCaseSensitive());
        // Passing the node's value type lets setValidValue split array values into separate
        // entries before the type itself is stored.
        setValidValue(header, headerTreeModel.getValidValue(), headerTreeModel.getValueType());
        header.setValueType(headerTreeModel.getValueType());
        return header;
    }

    private void mapMatchingTreeToBodyModel(ConditionalMatchingTreeModel bodyMatchingTree, ConditionalMatchBodyModelConfig bodyModel) {
        // Children are removed one at a time from index 0 until none remain, so the body is
        // rebuilt from scratch.
        while(bodyModel.sizeOfChildArray() > 0) {
            bodyModel.removeChild(0);
        }
        buildBodyModel(bodyMatchingTree.getRoot(), bodyModel);
    }

    /**
     * Depth-first: each editor child gets a new config child under bodyModel, and the recursive
     * call then fills in that child's own children, so config order and nesting match the tree.
     */
    private void buildBodyModel(ConditionalMatchingNodeModel nodeModel, ConditionalMatchBodyModelConfig bodyModel) {
        nodeModel.getChildren().forEach(child -> {
            ConditionalMatchBodyModelConfig childModel = bodyModel.addNewChild();
            childModel.setName(child.getName());
            // The operator is set only when a condition exists. Otherwise the config child has no
            // operator, which buildNodeModel reads back as no condition.
            if (Objects.nonNull(child.getCondition())) {
                childModel.setOperator(ConditionalMatchOperatorConfig.Enum.forString(child.getCondition().name()));
            }
            childModel.setIsCaseSensitive(child.isCaseSensitive());
            if(Objects.nonNull(child.getValidValue())){
                // For an array type the raw text must start with [ and end with ]. A value such as
                // a,b fails here with an IllegalArgumentException before any value is stored for
                // this child.
                if(Objects.nonNull(child.getValueType()) && Util.isArrayType(child.getValueType(), 1)
                        && (!child.getValidValue().startsWith("[") || !child.getValidValue().endsWith("]"))){
                    throw new IllegalArgumentException("Value for array type must be in format: [value1,value2,...]");
                }
                setValidValue(childModel, child.getValidValue(), child.getValueType());
            }
            // A node without a type is given TEXT on the editor node itself, not only in config,
            // so saving changes the editor model.
            if(Objects.isNull(child.getValueType())){
                child.setValueType(ConditionalMatchValueTypeConfig.TEXT);
            }
            childModel.setValueType(child.getValueType());
            buildBodyModel(child, childModel);
        });
    }

    /**
     * Stores validValue in a body or header config as one or more value entries. Null stores a
     * single empty value. For an array type the text is parsed as JSON and each element becomes
     * its own value: ["a", 2] stores a and 2, with non-text elements taken through asText and
     * trimmed. Any other type stores the text unchanged as one value.
     */
    private void setValidValue(Object childModel, String validValue, ConditionalMatchValueTypeConfig.Enum valueType) {
        if(Objects.isNull(validValue)){
            addValue(childModel, "");
            return;
        }
        if(Util.isArrayType(valueType, 1)){
            try {
                JsonNode jsonNode = objectMapper.readTree(validValue);
                // This exception is not a JsonProcessingException, so it leaves the try block
                // unchanged rather than being wrapped.
                if(!jsonNode.isArray()){
                    throw new IllegalArgumentException("Value for array type must be in format: [value1,value2,...]");
                }
                for(JsonNode item : jsonNode){
                    if(item.isTextual()){
                        String value = item.asText();
                        addValue(childModel, value);
                    } else {
                        addValue(childModel, item.asText().trim());
                    }
                }
            } catch (JsonProcessingException e) {
                // Malformed JSON is rethrown unchecked, wrapping the parser exception.
                throw new RuntimeException(e);
            }
        } else {
            addValue(childModel, validValue);
        }
    }

    /**
     * Only body and header configs take values; an object of any other type is ignored without
     * error.
     */
    private void addValue(Object childModel, String value) {
        if(childModel instanceof ConditionalMatchBodyModelConfig){
            ((ConditionalMatchBodyModelConfig) childModel).addValue(value);
        } else if (childModel instanceof ConditionalMatchHeaderModelConfig) {
            ((ConditionalMatchHeaderModelConfig) childModel).addValue(value);
        }
    }

    /**
     * Builds a new editor model, unlike mapToConditionalMatchingEditorDialogModelFromConfig, which
     * fills an existing one. This path also copies the response name and the verify-header flag.
     */
    public ConditionalMatchingEditorDataModel mapFromConditionalMatchModelConfig(ConditionalMatchModelConfig model) {
        return new ConditionalMatchingEditorDataModel.Builder().setConditionalMatchName(model.getName())
                .setSignatureName(model.getSignatureName())
                .setResponseName(model.getResponseName())
                .setBodyMatchingTree(mapBodyToMatchingTreeModel(model.getBody()))
                .setHeadersMatchingTree(mapHeadersToMatchingTreeModel(model.getHeaderList()))
                .setVerifyHeader(model.getVerifyHeader()).build();
    }

    private ConditionalMatchingTreeModel mapHeadersToMatchingTreeModel(List<ConditionalMatchHeaderModelConfig> headerList) {
        ConditionalMatchingTreeModel headersRoot = new ConditionalMatchingTreeModel();
        return mapHeadersToMatchingTreeModel(headersRoot, headerList);
    }

    /**
     * Appends one flat node per header under the root, and a null list leaves the tree unchanged.
     * The stored operator string must name an Operator constant, or valueOf throws.
     */
    private ConditionalMatchingTreeModel mapHeadersToMatchingTreeModel(ConditionalMatchingTreeModel headersRoot, List<ConditionalMatchHeaderModelConfig> headerList) {
        if(Objects.nonNull(headerList)) {
            ConditionalMatchingNodeModel root = headersRoot.getRoot();
            headerList.forEach(header-> {
                ConditionalMatchingNodeModel headerNode = new ConditionalMatchingNodeModel(header.getName());
                    headerNode.setCondition(Operator.valueOf(header.getOperator().toString()));
                    // With several values, they are joined by formatList, e.g. for ARRAY_TEXT values
                    // a and b give ["a", "b"]. Otherwise the first value is used, so each
                    // header needs at least one value.
                    headerNode.setValidValue(header.sizeOfValueArray() > 1 ? formatList(header.getValueList(), header.getValueType()) : header.getValueArray(0));
                    headerNode.setCaseSensitive(header.getIsCaseSensitive());
                // A missing type defaults to TEXT on the editor node only; the config header keeps
                // no type.
                if(Objects.isNull(header.getValueType())){
                    headerNode.setValueType(ConditionalMatchValueTypeConfig.TEXT);
                } else {
                    headerNode.setValueType(header.getValueType());
                }
                root.getChildren().add(headerNode);
            });
        }
        return headersRoot;
    }

    private ConditionalMatchingTreeModel mapBodyToMatchingTreeModel(ConditionalMatchBodyModelConfig bodyModel) {
        ConditionalMatchingTreeModel bodyRoot = new ConditionalMatchingTreeModel();
        return mapBodyToMatchingTreeModel(bodyRoot, bodyModel);
    }

    /**
     * A null body gives a tree holding only its root.
     */
    private ConditionalMatchingTreeModel mapBodyToMatchingTreeModel(ConditionalMatchingTreeModel bodyRoot, ConditionalMatchBodyModelConfig bodyModel) {
        if(Objects.nonNull(bodyModel)) {
            ConditionalMatchingNodeModel root = bodyRoot.getRoot();
            buildNodeModel(root, bodyModel.getChildList());
        }
        return bodyRoot;
    }

    /**
     * Reverse of buildBodyModel: each config node becomes an editor node, and its subtree is built
     * completely before it is added to root, which keeps config order.
     */
    private void buildNodeModel(ConditionalMatchingNodeModel root, List<ConditionalMatchBodyModelConfig> modelNodeList) {
        modelNodeList.forEach(modelNode -> {
            ConditionalMatchingNodeModel childNode = new ConditionalMatchingNodeModel(modelNode.getName());
            // Case sensitivity is read only when an operator exists. A node without one keeps the
            // editor node's defaults for both.
            if(modelNode.getOperator() != null){
                Operator operator = Operator.valueOf(modelNode.getOperator().toString());
                childNode.setCondition(operator);
                childNode.setCaseSensitive(modelNode.getIsCaseSensitive());
            }
            // Writes back into the config a type that Util.buildValueType derives from the stored
            // type and the value count, so the checks below see that derived type.
            modelNode.setValueType(Util.buildValueType(modelNode.getValueType(), modelNode.sizeOfValueArray()));
            // Values become a bracketed list when the type is an array type, or when more than one
            // value is present and getValueList returns null. Otherwise the first value is used,
            // or an empty string when there are none.
            if (Util.isArrayType(modelNode.getValueType(), modelNode.getValueArray().length) || (Objects.isNull(modelNode.getValueList()) && modelNode.sizeOfValueArray() > 1)) {
                childNode.setValidValue(formatList(modelNode.getValueList(), modelNode.getValueType()));
            } else{
                childNode.setValidValue(modelNode.sizeOfValueArray() > 0 ? modelNode.getValueArray(0) : "");
            }
            if(Objects.isNull(modelNode.getValueType())){
                childNode.setValueType(ConditionalMatchValueTypeConfig.TEXT);
            } else {
                childNode.setValueType(modelNode.getValueType());
            }
            buildNodeModel(childNode, modelNode.getChildList());
            root.getChildren().add(childNode);
        });
    }

    /**
     * Joins values with the type's brackets and separators, and only ARRAY_TEXT quotes each item.
     * For other types, values 1 and 2 give [1, 2]. An empty list gives [] for other types and [""]
     * for ARRAY_TEXT.
     */
    private String formatList(List<String> valueList, ConditionalMatchValueTypeConfig.Enum valueType) {
        String begin = valueType == ConditionalMatchValueTypeConfig.ARRAY_TEXT ? "[\"" : "[";
        String delimiter = valueType == ConditionalMatchValueTypeConfig.ARRAY_TEXT ? "\", \"" : ", ";
        String end = valueType == ConditionalMatchValueTypeConfig.ARRAY_TEXT ? "\"]" : "]";

        return begin + String.join(delimiter, valueList) + end;
    }
}
