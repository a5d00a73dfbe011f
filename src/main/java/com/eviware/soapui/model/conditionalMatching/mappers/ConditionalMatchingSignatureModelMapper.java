/*
 * Maps between the editor's ConditionalMatchingEditorDataModel and
 * ConditionalMatchSignatureModelConfig, and also copies a ConditionalMatchModelConfig's structure
 * into a signature. A signature keeps only header names and a tree of body items, each with a
 * name, a signature operator and a value; case sensitivity and value types are not written. When a
 * signature is read back, MappingMode decides the result. SIGNATURE_TO_SIGNATURE_MODEL restores
 * each item's operator and value for editing the signature itself. SIGNATURE_TO_MATCH_MODEL turns
 * every item into an EQUALS condition seeded for a new conditional match, and headers always come
 * back as EQUALS nodes with no value.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConditionalMatchingSignatureModelMapper {

    /**
     * Selects how stored body items are read back: as signature conditions, or as EQUALS
     * conditions for a conditional match built from the signature.
     */
    public enum MappingMode {
        SIGNATURE_TO_SIGNATURE_MODEL,
        SIGNATURE_TO_MATCH_MODEL;
    }

    private static final Logger logger = LoggerFactory.getLogger(ConditionalMatchingSignatureModelMapper.class);

    /**
     * Replaces the signature's name, default response, headers and body items from the editor
     * model. Both lists are cleared before refilling because the mappers only append.
     */
    public void mapToConditionalMatchSignatureModelConfig(ConditionalMatchingEditorDataModel editorModel,
                                                          ConditionalMatchSignatureModelConfig model){
        model.setName(editorModel.getSignatureName());
        model.setDefaultResponse(editorModel.getResponseName());
        model.getHeaderList().clear();
        mapMatchingTreeToHeaderModel(editorModel.getHeadersMatchingTree(), model);
        model.getBodyItemList().clear();
        mapMatchingTreeToBodyModel(editorModel.getBodyMatchingTree(), model);
    }


    /**
     * Derives a signature from a conditional match, copying only the names of headers and body
     * items, not their operators or values. Nothing is cleared here, so new entries are added
     * after any already in signatureConfig, and the default response is not touched.
     */
    public void mapToConditionalMatchSignatureModelConfig(ConditionalMatchModelConfig conditionalMatchConfig,
                                                          ConditionalMatchSignatureModelConfig signatureConfig) {
        signatureConfig.setName(conditionalMatchConfig.getSignatureName());
        mapHeaderListToHeaderModel(conditionalMatchConfig.getHeaderList(), signatureConfig);
        mapMatchBodyModelToSignatureBodyModel(conditionalMatchConfig.getBody(), signatureConfig);
    }

    private void mapMatchingTreeToHeaderModel(ConditionalMatchingTreeModel headersTree,
                                              ConditionalMatchSignatureModelConfig model){
              headersTree.getRoot().getChildren().forEach(headerTreeModel -> mapNodeToHeaderModel(headerTreeModel, model));
    }

    /**
     * Only the header name is kept; the editor node's condition and value are not stored in a
     * signature.
     */
    private void mapNodeToHeaderModel(ConditionalMatchingNodeModel headerTreeModel,
                                              ConditionalMatchSignatureModelConfig model){
        ConditionalMatchSignatureHeaderModelConfig header = model.addNewHeader();
        header.setName(headerTreeModel.getName());
    }

    private void mapHeaderListToHeaderModel(List<ConditionalMatchHeaderModelConfig> headerList,
                                            ConditionalMatchSignatureModelConfig signatureConfig){
        headerList.forEach(header -> {
            ConditionalMatchSignatureHeaderModelConfig configHeader = signatureConfig.addNewHeader();
            configHeader.setName(header.getName());
        });
    }

    private void mapMatchBodyModelToSignatureBodyModel(ConditionalMatchBodyModelConfig bodyModel,
                                                       ConditionalMatchSignatureModelConfig signatureConfig){
        // A match with no body element adds no body items.
        if(bodyModel == null) {
            return;
        }
        bodyModel.getChildList().forEach(bodyItem -> {
            mapBodyItemModelToSignatureBodyModel(bodyItem, signatureConfig.addNewBodyItem());
        });
    }

    /**
     * Copies each item's name and recurses into its children, so the signature body has the same
     * shape as the match body.
     */
    private void mapBodyItemModelToSignatureBodyModel(ConditionalMatchBodyModelConfig bodyItem,
                                                      ConditionalMatchSignatureBodyItemModelConfig signatureBodyItem){
        signatureBodyItem.setName(bodyItem.getName());
        bodyItem.getChildList().forEach(child -> {
            mapBodyItemModelToSignatureBodyModel(child, signatureBodyItem.addNewChild());
        });
    }

    private void mapMatchingTreeToBodyModel(ConditionalMatchingTreeModel bodyMatchingTree,
                                            ConditionalMatchSignatureModelConfig bodyModel) {
        bodyMatchingTree.getRoot().getChildren().forEach(node -> mapNodeToBodyItemModel(node, bodyModel.addNewBodyItem()));
    }

    /**
     * Writes one body item per node and recurses through its children. The node's condition is
     * kept, under its configuration name, only when it is present and Operator.isSignatureOperator
     * accepts it; otherwise the item gets EXISTS. The value is copied as held, with no parsing.
     */
    private void mapNodeToBodyItemModel(ConditionalMatchingNodeModel node, ConditionalMatchSignatureBodyItemModelConfig bodyItemModel){
        bodyItemModel.setName(node.getName());
        bodyItemModel.setOperator(Optional.ofNullable(node.getCondition())
                .map(Operator::isSignatureOperator)
                .orElse(false) ?
                ConditionalMatchSignatureOperatorConfig.Enum.forString(node.getCondition().toConfigurationName()) :
                ConditionalMatchSignatureOperatorConfig.EXISTS);
        bodyItemModel.setValue(node.getValidValue());
        node.getChildren().forEach(child -> mapNodeToBodyItemModel(child, bodyItemModel.addNewChild()));
    }

    /**
     * Builds a new editor model from a signature, using the signature's default response as the
     * response name.
     */
    public ConditionalMatchingEditorDataModel mapFromConditionalMatchSignatureModelConfig(ConditionalMatchSignatureModelConfig model,
                                                                                          MappingMode mappingMode){
        return new ConditionalMatchingEditorDataModel.Builder()
                .setSignatureName(model.getName())
                .setResponseName(model.getDefaultResponse())
                .setBodyMatchingTree(mapBodyToMatchingTreeModel(model.getBodyItemList(), mappingMode))
                .setHeadersMatchingTree(mapHeadersToMatchingTreeModel(model.getHeaderList()))
                .build();
    }

    /**
     * In-place variant of the same mapping into an existing editor model. Both trees' root
     * children are cleared first so old nodes do not remain.
     */
    public void mapFromConditionalMatchSignatureModelConfig(ConditionalMatchSignatureModelConfig model,
                                                            ConditionalMatchingEditorDataModel editorModel,
                                                            MappingMode mappingMode){
        editorModel.setSignatureName(model.getName());
        editorModel.setResponseName(model.getDefaultResponse());
        editorModel.getBodyMatchingTree().getRoot().getChildren().clear();
        mapBodyToMatchingTreeModel(editorModel.getBodyMatchingTree(), model.getBodyItemList(), mappingMode);
        editorModel.getHeadersMatchingTree().getRoot().getChildren().clear();
        mapHeadersToMatchingTreeModel(editorModel.getHeadersMatchingTree(), model.getHeaderList());
    }

    private ConditionalMatchingTreeModel mapHeadersToMatchingTreeModel(List<ConditionalMatchSignatureHeaderModelConfig> headerList) {
        ConditionalMatchingTreeModel headersRoot = new ConditionalMatchingTreeModel();
        return mapHeadersToMatchingTreeModel(headersRoot, headerList);
    }

    private ConditionalMatchingTreeModel mapHeadersToMatchingTreeModel(ConditionalMatchingTreeModel headersRoot, List<ConditionalMatchSignatureHeaderModelConfig> headerList) {
        if(Objects.nonNull(headerList)) {
            ConditionalMatchingNodeModel root = headersRoot.getRoot();
            headerList.forEach(header-> {
                ConditionalMatchingNodeModel headerNode = new ConditionalMatchingNodeModel(header.getName());
                // Signatures store no header operators, so each header node gets EQUALS and no
                // value.
                headerNode.setCondition(Operator.EQUALS);
                root.getChildren().add(headerNode);
            });
        }
        return headersRoot;
    }

    private ConditionalMatchingTreeModel mapBodyToMatchingTreeModel(List<ConditionalMatchSignatureBodyItemModelConfig> bodyItemList, MappingMode mappingMode) {
        ConditionalMatchingTreeModel bodyRoot = new ConditionalMatchingTreeModel();
        return mapBodyToMatchingTreeModel(bodyRoot, bodyItemList, mappingMode);
    }

    private ConditionalMatchingTreeModel mapBodyToMatchingTreeModel(ConditionalMatchingTreeModel bodyRoot, List<ConditionalMatchSignatureBodyItemModelConfig> bodyItemList, MappingMode mappingMode) {
        ConditionalMatchingNodeModel root = bodyRoot.getRoot();
        buildNodeModel(root, bodyItemList, mappingMode);
        return bodyRoot;
    }

    /**
     * Depth-first, like the match mapper: a node's subtree is complete before the node is
     * attached, and list order is kept. Both the condition and the value depend on mappingMode.
     */
    private void buildNodeModel(ConditionalMatchingNodeModel root, List<ConditionalMatchSignatureBodyItemModelConfig> bodyItemList, MappingMode mappingMode) {
        bodyItemList.forEach(bodyItem -> {
            ConditionalMatchingNodeModel childNode = new ConditionalMatchingNodeModel(bodyItem.getName());
            childNode.setCondition(mapToOperator(bodyItem.getOperator(), mappingMode));
            childNode.setValidValue(buildValidValue(bodyItem, mappingMode));
            buildNodeModel(childNode, bodyItem.getChildList(), mappingMode);
            root.getChildren().add(childNode);
        });
    }

    private String buildValidValue(ConditionalMatchSignatureBodyItemModelConfig bodyItem,
                                   MappingMode mappingMode) {
        // Signature mode returns the stored value unchanged; match mode keeps a value only for
        // SIZE_OF.
        if(MappingMode.SIGNATURE_TO_SIGNATURE_MODEL.equals(mappingMode)){
            return bodyItem.getValue();
        } else {
            return buildValidValueForSizeOfOperator(bodyItem);
        }
    }

    // For SIZE_OF, builds an array of "*" placeholders with the configured size, e.g. "[*,*,*]"
    private String buildValidValueForSizeOfOperator(ConditionalMatchSignatureBodyItemModelConfig bodyItem) {
        // Any other operator, or a value that does not parse as an int, yields an empty string,
        // and a parse failure is only logged at info level. A size of 0 or below gives [].
        if(ConditionalMatchSignatureOperatorConfig.SIZE_OF.equals(bodyItem.getOperator())) {
            try {
                int size = Integer.parseInt(bodyItem.getValue());
                return "[" + String.join(",", IntStream.range(0, size).mapToObj(i -> "*").toList()) + "]";
            } catch (NumberFormatException e) {
                logger.info("Error while processing value {} for SIZE_OF signature operator. EXC: {}", bodyItem.getValue(), e.getMessage());
            }
        }
        return "";
    }

    private Operator mapToOperator(ConditionalMatchSignatureOperatorConfig.Enum signatureOperator,
                                   MappingMode mappingMode) {
        Optional<Operator> result;
        // In match mode every body node is EQUALS, whatever operator is stored.
        if(MappingMode.SIGNATURE_TO_MATCH_MODEL.equals(mappingMode)){
            return Operator.EQUALS;
        }
        // The assignment to result runs only after the null and EXISTS checks pass. The stored
        // operator is kept only when Operator.fromString finds it and it is a signature operator.
        // Null, EXISTS, unknown names and non-signature operators all become SIGNATURE_EXISTS.
        if (!Objects.isNull(signatureOperator)
                && !ConditionalMatchSignatureOperatorConfig.EXISTS.equals(signatureOperator)
                && !(result = Operator.fromString(signatureOperator.toString())).isEmpty()) {
            Operator foundOperator = result.get();
            return foundOperator.isSignatureOperator() ? foundOperator : Operator.SIGNATURE_EXISTS;
        } else {
            return Operator.SIGNATURE_EXISTS;
        }
    }

}
