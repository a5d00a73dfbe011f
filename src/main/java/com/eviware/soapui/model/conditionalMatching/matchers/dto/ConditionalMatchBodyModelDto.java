/*
 * A node in a tree that describes a body match condition. The constructor fixes the name,
 * operator, case sensitivity, value type and candidate values. Child nodes are attached later
 * through setChildList. ConditionalMatchModelDtoMapper builds these trees recursively from config,
 * creating each parent before its children.
 */
package com.eviware.soapui.model.conditionalMatching.matchers.dto;

import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;

import java.util.List;

public class ConditionalMatchBodyModelDto {
    private final String name;
    private final ConditionalMatchOperatorConfig.Enum operator;
    private final boolean isCaseSensitive;
    private final ConditionalMatchValueTypeConfig.Enum valueType;
    private final List<String> valueList;
    /**
     * This is the only non-final field, because a parent node exists before its children are
     * mapped. It stays null until setChildList is called.
     */
    private List<ConditionalMatchBodyModelDto> childList;

    public ConditionalMatchBodyModelDto(String name, ConditionalMatchOperatorConfig.Enum operator, boolean isCaseSensitive, List<String> valueList, ConditionalMatchValueTypeConfig.Enum valueType) {
        this.name = name;
        this.operator = operator;
        this.isCaseSensitive = isCaseSensitive;
        this.valueList = valueList;
        this.valueType = valueType;
    }

    public String getName() {
        return name;
    }

    public ConditionalMatchOperatorConfig.Enum getOperator() {
        return operator;
    }

    public boolean getIsCaseSensitive() {
        return isCaseSensitive;
    }

    /**
     * Returns the same list reference that was passed to the constructor, since the field is
     * assigned directly without being copied.
     */
    public List<String> getValueList() {
        return valueList;
    }

    public List<ConditionalMatchBodyModelDto> getChildList() {
        return childList;
    }

    public ConditionalMatchValueTypeConfig.Enum getValueType() {
        return valueType;
    }

    public void setChildList(List<ConditionalMatchBodyModelDto> childList) {
        this.childList = childList;
    }
}
