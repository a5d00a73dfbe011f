/*
 * Models one node of a condition tree: a name, an optional operator with its expected value, value
 * type and case-sensitivity flag, and an ordered list of child nodes. Trees are assembled with add
 * or withChildren, which both return the node for chaining, and a node with no children is a leaf.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ConditionalMatchingNodeModel {
    private List<ConditionalMatchingNodeModel> children = new ArrayList<>();
    private String name;
    private Operator condition;
    private String validValue;
    private ConditionalMatchValueTypeConfig.Enum valueType;
    private boolean caseSensitive;


    /**
     * Gives a node with no condition, value or type, and with case sensitivity off.
     */
    public ConditionalMatchingNodeModel(String name) {
        this(name, null, null, null, false);
    }

    public ConditionalMatchingNodeModel(String name, Operator condition, String validValue, ConditionalMatchValueTypeConfig.Enum valueType, boolean caseSensitive) {
        this.name = name;
        this.condition = condition;
        this.validValue = validValue;
        this.valueType = valueType;
        this.caseSensitive = caseSensitive;
    }

    public static ConditionalMatchingNodeModel createRoot() {
        return new ConditionalMatchingNodeModel("root", null, null, null, false);
    }

    public List<ConditionalMatchingNodeModel> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }


    public Operator getCondition() {
        return condition;
    }

    public String getValidValue() {
        return validValue;
    }

    public ConditionalMatchValueTypeConfig.Enum getValueType() {
        // A null type is reported as TEXT, though the field itself stays null until set.
        return Objects.isNull(valueType) ? ConditionalMatchValueTypeConfig.TEXT : valueType;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCondition(Operator condition) {
        this.condition = condition;
    }

    public void setValidValue(String validValue) {
        this.validValue = validValue;
    }

    public void setValueType(ConditionalMatchValueTypeConfig.Enum valueType) {
        this.valueType = valueType;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Replaces any existing children with a new mutable list of the given nodes, so later add
     * calls still work.
     */
    public ConditionalMatchingNodeModel withChildren(ConditionalMatchingNodeModel... children) {
        this.children = new ArrayList<>(Arrays.asList(children));
        return this;
    }

    public ConditionalMatchingNodeModel add(ConditionalMatchingNodeModel child) {
        children.add(child);
        return this;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * List.remove uses equals, which this class inherits from Object, so only the same instance is
     * removed, and only its first occurrence. If the size is unchanged nothing was removed:
     * removing an absent node from three children leaves three and throws.
     */
    public void removeChild(ConditionalMatchingNodeModel childToRemove) {
        int sizeBefore = children.size();
        children.remove(childToRemove);
        int sizeAfter = children.size();
        if (sizeBefore == sizeAfter) {
            throw new RuntimeException("Failed to remove child " + childToRemove);
        }
    }
}
