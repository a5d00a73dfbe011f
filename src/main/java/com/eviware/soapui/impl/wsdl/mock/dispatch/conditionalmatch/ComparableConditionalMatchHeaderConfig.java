/*
 * Makes a conditional-match header config sortable and hashable by comparing its name, operator,
 * case-sensitivity flag and value list in that order. compareTo returns at the first property that
 * differs, and its null-aware helpers rank a missing operator or list below a present one. equals
 * relies on hashCode, which combines the same four properties. The wrapped config is held by
 * reference, so changing it after it is placed in a sorted or hashed collection changes how it is
 * ordered or found there.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchOperatorConfig;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

public class ComparableConditionalMatchHeaderConfig implements Comparable<ComparableConditionalMatchHeaderConfig> {
    /**
     * This must be non-null, because compareTo and hashCode call its getters directly.
     */
    private final ConditionalMatchHeaderModelConfig headerConfig;

    public ComparableConditionalMatchHeaderConfig(@NotNull ConditionalMatchHeaderModelConfig headerConfig) {
        this.headerConfig = headerConfig;
    }

    public ConditionalMatchHeaderModelConfig headerConfig() {
        return headerConfig;
    }

    /**
     * Delegate comparison to the contained config's properties
     * Compare based on all significant properties of the underlying config
     */
    @Override
    public int compareTo(ComparableConditionalMatchHeaderConfig otherValue) {
        // Compare name first
        int result = org.apache.commons.lang3.StringUtils.compare(
                this.headerConfig.getName(), 
                otherValue.headerConfig().getName());
        // A null header name compares lower than any non-null name, and two null names are equal
        // here.
        if (result != 0) {
            return result;
        }

        // Compare operator
        result = compareEnum(this.headerConfig.getOperator(), otherValue.headerConfig().getOperator());
        if (result != 0) {
            return result;
        }

        // Compare case sensitivity
        result = Boolean.compare(
                this.headerConfig.getIsCaseSensitive(), 
                otherValue.headerConfig().getIsCaseSensitive());
        if (result != 0) {
            return result;
        }

        // Compare value lists
        return compareLists(this.headerConfig.getValueList(), otherValue.headerConfig().getValueList());
    }

    /**
     * Two null operators are equal, and a null operator ranks lower than a set one. Set operators
     * are compared as strings, so the result is alphabetical order of their string forms.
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
     * A missing value list ranks lower than an empty or filled one.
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
     * The list size is compared first, so a list of 2 values always ranks above a list of 1 value,
     * whatever the contents. Lists of the same size are then compared position by position.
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
        // A match of the two hashCode values is the whole test once the type check passes.
        if (otherValue instanceof ComparableConditionalMatchHeaderConfig comparableValue) {
            return isHashCodeEqual(comparableValue);
        }
        return false;
    }

    private boolean isHashCodeEqual(ComparableConditionalMatchHeaderConfig comparableValue) {
        return hashCode() == comparableValue.hashCode();
    }

    /**
     * Delegate hashCode to the contained config's properties
     */
    @Override
    public int hashCode() {
        // Nulls among the four properties are allowed by Objects.hash, and the position of each
        // value in the list affects the list's hash.
        return Objects.hash(
                headerConfig.getName(),
                headerConfig.getOperator(),
                headerConfig.getIsCaseSensitive(),
                headerConfig.getValueList()
        );
    }
}
