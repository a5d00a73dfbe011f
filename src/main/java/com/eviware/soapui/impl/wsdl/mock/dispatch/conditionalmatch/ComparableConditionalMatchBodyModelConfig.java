/*
 * Wraps a conditional-match body config so it can be sorted and used as a key, ordering and
 * hashing by its name, operator, case-sensitivity flag and value list. compareTo checks those four
 * properties in a fixed order and stops at the first difference, using private helpers that put
 * null before non-null. equals and hashCode read the same four properties. The constructor stores
 * the given config reference as it is, so later changes to that config change both ordering and
 * hash.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchOperatorConfig;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

/**
 * Comparable wrapper for ConditionalMatchBodyModelConfig that delegates to the contained config
 */
public class ComparableConditionalMatchBodyModelConfig implements Comparable<ComparableConditionalMatchBodyModelConfig> {
    /**
     * Every comparison and hash dereferences this reference, so it must not be null.
     */
    private final ConditionalMatchBodyModelConfig bodyConfig;

    public ComparableConditionalMatchBodyModelConfig(@NotNull ConditionalMatchBodyModelConfig bodyConfig) {
        this.bodyConfig = bodyConfig;
    }

    public ConditionalMatchBodyModelConfig bodyConfig() {
        return bodyConfig;
    }

    /**
     * Delegate comparison to the contained config's properties
     * Compare based on all significant properties of the underlying config
     */
    @Override
    public int compareTo(ComparableConditionalMatchBodyModelConfig otherValue) {
        // Compare name first
        int result = org.apache.commons.lang3.StringUtils.compare(
                this.bodyConfig.getName(), 
                otherValue.bodyConfig().getName());
        // StringUtils.compare puts a null name before any non-null name, so a config without a
        // name sorts first.
        if (result != 0) {
            return result;
        }

        // Compare operator
        result = compareEnum(this.bodyConfig.getOperator(), otherValue.bodyConfig().getOperator());
        if (result != 0) {
            return result;
        }

        // Compare case sensitivity
        result = Boolean.compare(
                this.bodyConfig.getIsCaseSensitive(), 
                otherValue.bodyConfig().getIsCaseSensitive());
        if (result != 0) {
            return result;
        }

        // Compare value lists
        return compareLists(this.bodyConfig.getValueList(), otherValue.bodyConfig().getValueList());
    }

    /**
     * Operators are ordered by their string form rather than declaration order. A null operator
     * sorts before any set operator, and two nulls are equal.
     */
    private int compareEnum(ConditionalMatchOperatorConfig.Enum thisField, ConditionalMatchOperatorConfig.Enum otherField) {
        if (Objects.isNull(thisField) && Objects.isNull(otherField)) {
            return 0;
        }
        if (Objects.isNull(thisField)) {
            return -1;
        }
        if (Objects.isNull(otherField)) {
            return 1;
        }
        return org.apache.commons.lang3.StringUtils.compare(thisField.toString(), otherField.toString());
    }

    /**
     * A null list sorts before any non-null list, including an empty one.
     */
    private int compareLists(List<String> thisList, List<String> otherList) {
        if (Objects.isNull(thisList) && Objects.isNull(otherList)) {
            return 0;
        }
        if (Objects.isNull(thisList)) {
            return -1;
        }
        if (Objects.isNull(otherList)) {
            return 1;
        }

        return compareNonNullLists(thisList, otherList);
    }

    /**
     * Length decides before contents: ["b"] sorts before ["a", "a"] because 1 < 2. Only lists of
     * equal size are compared element by element, and the first unequal pair decides; two empty
     * lists return 0.
     */
    private int compareNonNullLists(List<String> thisList, List<String> otherList) {
        // Compare lengths first
        int sizeComparison = Integer.compare(thisList.size(), otherList.size());
        if (sizeComparison != 0) {
            return sizeComparison;
        }

        // Element by element comparison
        for (int i = 0; i < thisList.size(); i++) {
            int elementComparison = org.apache.commons.lang3.StringUtils.compare(
                    thisList.get(i), otherList.get(i));
            if (elementComparison != 0) {
                return elementComparison;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object otherValue) {
        if (Objects.isNull(otherValue)) {
            return false;
        }
        // The result comes only from comparing the hashCode values of both wrappers, so it depends
        // on the same four properties that hashCode reads.
        if (otherValue instanceof ComparableConditionalMatchBodyModelConfig comparableValue) {
            return isHashCodeEqual(comparableValue);
        }
        return false;
    }

    private boolean isHashCodeEqual(ComparableConditionalMatchBodyModelConfig comparableValue) {
        return hashCode() == comparableValue.hashCode();
    }

    /**
     * Delegate hashCode to the contained config's properties
     */
    @Override
    public int hashCode() {
        // Objects.hash accepts null properties. The value list contributes its own hash, in which
        // element order counts.
        return Objects.hash(
                bodyConfig.getName(),
                bodyConfig.getOperator(),
                bodyConfig.getIsCaseSensitive(),
                bodyConfig.getValueList()
        );
    }
}
