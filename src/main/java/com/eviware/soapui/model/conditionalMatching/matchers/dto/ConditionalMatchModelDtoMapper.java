/*
 * Converts stored conditional-match config objects into the DTOs used for matching. Both map
 * overloads copy the config's scalar fields into a new DTO, attach a sorted signature, map each
 * header into a header DTO and map the body recursively into ConditionalMatchBodyModelDto nodes.
 * They compute the signature hash last, from the signature already stored on the DTO. A header or
 * body node with no value type gets TEXT.
 */
package com.eviware.soapui.model.conditionalMatching.matchers.dto;

import com.eviware.soapui.config.ConditionalMatchBodyModelConfig;
import com.eviware.soapui.config.ConditionalMatchHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchValueTypeConfig;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedSignature;
import com.eviware.soapui.model.conditionalMatching.SortedSignatureAttributesFactory;
import com.eviware.soapui.model.conditionalMatching.services.ConditionalMatchHashService;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ConditionalMatchModelDtoMapper {

    public static ConditionalMatchModelDto map(ConditionalMatchModelConfig modelConfig, SortedSignatureAttributesFactory sortedSignatureAttributesFactory) {
        ConditionalMatchModelDto dto = new ConditionalMatchModelDto(
            modelConfig.getName(),
            modelConfig.getSignatureName(),
            modelConfig.getResponseName(),
            modelConfig.getVerifyHeader()
        );

        // Resolves the sorted signature through the factory. When one is found, the input config's
        // signatureName is overwritten with the resolved name, which changes the caller's object.
        // The DTO was already built with the earlier name, so the two names can differ after this
        // call.
        Optional<AttributeSortedSignature> attributeSortedSignature = sortedSignatureAttributesFactory.getSortedSignature(modelConfig);
        attributeSortedSignature.ifPresent(ss -> modelConfig.setSignatureName(ss.getSignature().getName()));
        dto.setSignature(attributeSortedSignature);
        dto.setHeaderList(modelConfig.getHeaderList().stream()
            .map(header -> mapConditionalMatchHeaderModel(header))
            .collect(Collectors.toList()));
        dto.setBody(mapConditionalMatchBodyModel(modelConfig.getBody()));
        // Must follow setSignature, because it reads the Optional just stored, which may be empty
        // when the factory found nothing.
        dto.setSignatureHash(ConditionalMatchHashService.countSignatureHash(dto.getSignature()));
        return dto;
    }

    /**
     * Used when the caller already holds the signature. Optional.of throws NullPointerException on
     * a null argument, and this overload leaves the config's signatureName untouched.
     */
    public static ConditionalMatchModelDto map(ConditionalMatchModelConfig modelConfig, AttributeSortedSignature attributeSortedSignature) {
        ConditionalMatchModelDto dto = new ConditionalMatchModelDto(
            modelConfig.getName(),
            modelConfig.getSignatureName(),
            modelConfig.getResponseName(),
            modelConfig.getVerifyHeader()
        );

        dto.setSignature(Optional.of(attributeSortedSignature));
        dto.setHeaderList(modelConfig.getHeaderList().stream()
            .map(header -> mapConditionalMatchHeaderModel(header))
            .collect(Collectors.toList()));
        dto.setBody(mapConditionalMatchBodyModel(modelConfig.getBody()));
        dto.setSignatureHash(ConditionalMatchHashService.countSignatureHash(dto.getSignature()));

        return dto;
    }

    private static ConditionalMatchHeaderModelDto mapConditionalMatchHeaderModel(ConditionalMatchHeaderModelConfig header) {
        return new ConditionalMatchHeaderModelDto(header.getName(), header.getOperator(), header.getIsCaseSensitive(), header.getValueList(), buildValueType(header.getValueType()));
    }

    /**
     * Each body node maps its own children by calling this same method, so the DTO tree mirrors
     * the config tree level by level. A null body, or a null child entry, becomes null in the
     * result instead of failing.
     */
    private static ConditionalMatchBodyModelDto mapConditionalMatchBodyModel(ConditionalMatchBodyModelConfig body) {
        if (Objects.isNull(body)) {
            return null;
        } else {
            ConditionalMatchBodyModelDto bodyDto = new ConditionalMatchBodyModelDto(body.getName(), body.getOperator(), body.getIsCaseSensitive(), body.getValueList(), buildValueType(body.getValueType()));
            bodyDto.setChildList(body.getChildList().stream()
                .map(item -> mapConditionalMatchBodyModel(item))
                .collect(Collectors.toList()));

            return bodyDto;
        }
    }

    /**
     * A null value type becomes TEXT, so a header stored without a value type is matched as TEXT.
     * Any set value passes through unchanged.
     */
    private static ConditionalMatchValueTypeConfig.Enum buildValueType(ConditionalMatchValueTypeConfig.Enum valueType){
        return Objects.isNull(valueType) ? ConditionalMatchValueTypeConfig.TEXT : valueType;
    }
}
