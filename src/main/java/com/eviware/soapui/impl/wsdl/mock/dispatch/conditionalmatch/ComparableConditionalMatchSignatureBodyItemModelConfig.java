package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;
import java.util.Optional;

import org.apache.xmlbeans.StringEnumAbstractBase;

public record ComparableConditionalMatchSignatureBodyItemModelConfig(@NotNull ConditionalMatchSignatureBodyItemModelConfig bodyItemModelConfig)
        implements Comparable<ComparableConditionalMatchSignatureBodyItemModelConfig> {

    /**
     * Delegate comparison to the contained config's properties
     * Compare based on name, operator and value where both sides have them set
     */
    @Override
    public int compareTo(@NotNull ComparableConditionalMatchSignatureBodyItemModelConfig otherValue) {
        // Compare name if both have it set
        if (bodyItemModelConfig.isSetName() && otherValue.bodyItemModelConfig().isSetName()) {
            // A step is skipped unless both sides have the field set, so an unnamed item never
            // differs on name from any other item.
            int nameComparisonResult = bodyItemModelConfig.getName().compareTo(otherValue.bodyItemModelConfig().getName());
            if (nameComparisonResult != 0) {
                return nameComparisonResult;
            }
        }
        
        // Compare operator if both have it set
        if (bodyItemModelConfig.isSetOperator() && otherValue.bodyItemModelConfig().isSetOperator()) {
            // Operators are ordered alphabetically by their labels.
            int operatorComparisonResult = bodyItemModelConfig.getOperator().toString()
                    .compareTo(otherValue.bodyItemModelConfig().getOperator().toString());
            if (operatorComparisonResult != 0) {
                return operatorComparisonResult;
            }
        }
        
        // Compare values if both have them set
        if (bodyItemModelConfig.isSetValue() && otherValue.bodyItemModelConfig().isSetValue()) {
            // Values are compared as plain strings whenever both are set, whatever the operator.
            return bodyItemModelConfig.getValue().compareTo(otherValue.bodyItemModelConfig().getValue());
        }
        
        // If no shared field differs, or no field is set on both sides, the items are ordered as
        // equal.
        return 0;
    }

    /**
     * Delegate equals to checking hash codes equality
     */
    @Override
    public boolean equals(Object otherValue) {
        if (otherValue == null) {
            return false;
        }
        if (otherValue instanceof ComparableConditionalMatchSignatureBodyItemModelConfig comparableValue) {
            return hashCode() == comparableValue.hashCode();
        }
        return false;
    }

    /**
     * Delegate hashCode to the contained config's properties
     * A missing operator counts as EXISTS; the value only counts for SIZE_OF
     */
    @Override
    public int hashCode() {
        String name = bodyItemModelConfig.getName();
        // An unset operator hashes as EXISTS, so an unset operator and an explicit EXISTS give the
        // same hash.
        ConditionalMatchSignatureOperatorConfig.Enum operator = Objects.isNull(bodyItemModelConfig.getOperator()) ? ConditionalMatchSignatureOperatorConfig.EXISTS : bodyItemModelConfig.getOperator();
        // The value counts only for SIZE_OF. With any other operator, items that differ only in
        // value hash the same.
        String value = ConditionalMatchSignatureOperatorConfig.SIZE_OF.equals(operator) ? bodyItemModelConfig.getValue() : null;

        // The hash is the sum of the three parts, each contributing 0 when null.
        return Optional.ofNullable(name).map(String::hashCode).orElse(0) +
                Optional.ofNullable(operator).map(StringEnumAbstractBase::hashCode).orElse(0) +
                Optional.ofNullable(value).map(String::hashCode).orElse(0);
    }

    @Override
    @NotNull
    public ConditionalMatchSignatureBodyItemModelConfig bodyItemModelConfig() {
        return bodyItemModelConfig;
    }
}
