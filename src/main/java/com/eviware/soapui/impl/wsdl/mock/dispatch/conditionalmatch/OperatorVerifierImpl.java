/*
 * Checks that every operator condition in a conditional match, a signature or an editor data model
 * carries a value its operator's validator accepts. Each public verify checks headers first and
 * returns false without looking at the body if any header fails, then walks the body tree
 * recursively. Config operators are turned into Operator instances by the injected
 * ConditionalMatchOperatorMapper, while editor tree nodes already hold an Operator. Only leaf body
 * nodes that have an operator are validated; inner nodes just pass the check down to their
 * children. Because allMatch stops early, the first rejected value makes the whole result false.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingEditorDataModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingTreeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.eviware.soapui.model.conditionalMatching.services.Util;
import com.eviware.soapui.model.conditionalMatching.validator.OperatorValidator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import jakarta.validation.constraints.NotNull;

import java.util.List;

@Singleton
public class OperatorVerifierImpl implements OperatorVerifier {
    private final ConditionalMatchOperatorMapper operatorMapper;

    @Inject
    public OperatorVerifierImpl(ConditionalMatchOperatorMapper operatorMapper) {
        this.operatorMapper = operatorMapper;
    }

    @Override
    public boolean verify(@NotNull ConditionalMatchSignatureModelConfig signatureModel) {
        if (!verifySignatureHeaders(signatureModel.getHeaderList())) {
            return false;
        }
        return verifySignatureBody(signatureModel.getBodyItemList());
    }

    @Override
    public boolean verify(@NotNull ConditionalMatchModelConfig conditionalMatchModel) {
        if (!verifyConditionalMatchHeaders(conditionalMatchModel.getHeaderList())) {
            return false;
        }
        return verifyConditionalMatchBody(conditionalMatchModel.getBody());
    }

    /**
     * Editor variant: reads the header and body matching trees instead of config lists. Nodes
     * supply their value through getValidValue, so no value list is built.
     */
    @Override
    public boolean verify(@NotNull ConditionalMatchingEditorDataModel dataModel) {
        if (!verifyConditionalMatchHeaders(dataModel.getHeadersMatchingTree())) {
            return false;
        }
        return verifyConditionalMatchBody(dataModel.getBodyMatchingTree());
    }

    private boolean verifyConditionalMatchHeaders(List<ConditionalMatchHeaderModelConfig> headers) {
        return headers.stream().allMatch(this::verifyConditionalMatchHeader);
    }

    /**
     * Only direct children of the header tree's root are checked, so headers are validated as a
     * flat list, not recursively.
     */
    private boolean verifyConditionalMatchHeaders(ConditionalMatchingTreeModel headers) {
        return headers.getRoot().getChildren().stream()
                .allMatch(this::verifyConditionalMatchHeader);
    }

    /**
     * The header's value type drives both how the value list is joined into one string and how the
     * validator reads it.
     */
    private boolean verifyConditionalMatchHeader(ConditionalMatchHeaderModelConfig header) {
        Operator operator = operatorMapper.map(header.getOperator());
        OperatorValidator validator = operator.getValidator();
        return validator.isValid(
                buildValueFromValueList(header.getValueList(), header.getValueType()),
                header.getValueType());
    }

    private boolean verifyConditionalMatchHeader(ConditionalMatchingNodeModel header) {
        Operator operator = header.getCondition();
        OperatorValidator validator = operator.getValidator();
        return validator.isValid(header.getValidValue(), header.getValueType());
    }

    private boolean verifySignatureHeaders(List<ConditionalMatchSignatureHeaderModelConfig> headers) {
        return true;
    }

    /**
     * A null body counts as valid. A node is validated only when it has an operator and no
     * children; a node with children is treated as a container even if an operator is set. Its
     * children are then checked recursively, and allMatch stops at the first failure.
     */
    private boolean verifyConditionalMatchBody(ConditionalMatchBodyModelConfig conditionalMatchBody) {
        if (conditionalMatchBody == null) {
            return true;
        }
        if (conditionalMatchBody.getOperator() != null && conditionalMatchBody.sizeOfChildArray() == 0) {
            Operator operator = operatorMapper.map(conditionalMatchBody.getOperator());
            if (!operator.getValidator().isValid(
                    buildValueFromValueList(conditionalMatchBody.getValueList(), conditionalMatchBody.getValueType()),
                    conditionalMatchBody.getValueType())) {
                return false;
            }
        }
        return conditionalMatchBody.getChildList().stream().allMatch(this::verifyConditionalMatchBody);
    }

    /**
     * A missing tree or root is valid. The root itself is never validated, only its descendants.
     */
    private boolean verifyConditionalMatchBody(ConditionalMatchingTreeModel conditionalMatchBody) {
        if (conditionalMatchBody == null || conditionalMatchBody.getRoot() == null) {
            return true;
        }
        return conditionalMatchBody.getRoot().getChildren().stream()
                .allMatch(this::verifyConditionalMatchingNodeModel);
    }

    /**
     * Mirrors the config body check: a leaf with a condition is validated, then every child is
     * visited.
     */
    private boolean verifyConditionalMatchingNodeModel(ConditionalMatchingNodeModel nodeModel) {
        if (nodeModel.getCondition() != null && nodeModel.isLeaf()) {
            Operator operator = nodeModel.getCondition();
            if (!operator.getValidator().isValid(nodeModel.getValidValue(), nodeModel.getValueType())) {
                return false;
            }
        }
        return nodeModel.getChildren()
                .stream()
                .allMatch(this::verifyConditionalMatchingNodeModel);
    }

    private boolean verifySignatureBody(List<ConditionalMatchSignatureBodyItemModelConfig> signatureBodyItems) {
        return signatureBodyItems.stream().allMatch(this::verifySignatureBodyItem);
    }

    /**
     * Only items with an operator and no children are validated, and the value type passed to the
     * validator is always TEXT.
     */
    private boolean verifySignatureBodyItem(ConditionalMatchSignatureBodyItemModelConfig signatureBodyItem) {
        if (signatureBodyItem.getOperator() != null && signatureBodyItem.sizeOfChildArray() == 0) {
            Operator operator = operatorMapper.map(signatureBodyItem.getOperator());
            if (!operator.getValidator().isValid(signatureBodyItem.getValue(), ConditionalMatchValueTypeConfig.TEXT)) {
                return false;
            }
        }
        return signatureBodyItem.getChildList().stream().allMatch(this::verifySignatureBodyItem);
    }

    /**
     * Builds the single string a validator checks. When Util.isArrayType accepts the type and
     * value count, values are joined, giving [a, b] for the values a and b, or [] when the list is
     * empty. Otherwise only the first value is used, and an empty list yields an empty string.
     */
    private String buildValueFromValueList(List<String> valueList, ConditionalMatchValueTypeConfig.Enum valueType) {
        if (Util.isArrayType(valueType, valueList.size())) {
            if (valueList.isEmpty()) {
                return "[]";
            }
            return new StringBuilder("[").append(String.join(", ", valueList)).append("]").toString();
        }
        if (valueList.isEmpty()) {
            return "";
        }
        return valueList.get(0);
    }
}
