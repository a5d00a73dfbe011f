/*
 * Immutable header condition carrying a name, operator, case flag, values and value type, ordered
 * by name for AttributeSortedMatchHeaders.
 */
package com.eviware.soapui.model.conditionalMatching.matchers.dto;

import com.eviware.soapui.config.ConditionalMatchOperatorConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;

import java.util.List;

/**
 * A header condition of a match; header conditions sort by name.
 */
public record ConditionalMatchHeaderModelDto(String name, ConditionalMatchOperatorConfig.Enum operator, boolean isCaseSensitive,
                                             List<String> valueList, ConditionalMatchValueTypeConfig.Enum valueType)
        implements Comparable<ConditionalMatchHeaderModelDto> {

    @Override
    public int compareTo(ConditionalMatchHeaderModelDto other) {
        // Plain case-sensitive string order, so "Accept" sorts before "accept"; a null name throws
        // NullPointerException.
        return name.compareTo(other.name);
    }
}
