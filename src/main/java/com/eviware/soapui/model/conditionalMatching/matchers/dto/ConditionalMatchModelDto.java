/*
 * Carries one conditional match read from config. The name, the referenced signature and response
 * names, and the header-verification flag are fixed at construction. The sorted signature, its
 * hash, the header conditions and the body tree are filled in afterwards through setters.
 * ConditionalMatchModelDtoMapper calls setSignature before setSignatureHash, because the hash is
 * computed from getSignature().
 */
package com.eviware.soapui.model.conditionalMatching.matchers.dto;

import com.eviware.soapui.model.conditionalMatching.AttributeSortedSignature;

import java.math.BigInteger;
import java.util.List;
import java.util.Optional;

public class ConditionalMatchModelDto {

    private final String name;
    private final String signatureName;
    private final String responseName;
    /**
     * Derived from sortedSignature and null until setSignatureHash runs.
     */
    private BigInteger signatureHash;
    private final boolean verifyHeader;
    /**
     * The Optional itself is null until setSignature is called, which is different from an empty
     * Optional passed in by the mapper.
     */
    private Optional<AttributeSortedSignature> sortedSignature;
    private List<ConditionalMatchHeaderModelDto> headerList;
    private ConditionalMatchBodyModelDto body;

    public ConditionalMatchModelDto(String name, String signatureName, String responseName, boolean verifyHeader) {
        this.name = name;
        this.signatureName = signatureName;
        this.responseName = responseName;
        this.verifyHeader = verifyHeader;
    }

    public String getName() {
        return name;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public String getResponseName() {
        return responseName;
    }

    public BigInteger getSignatureHash() {
        return signatureHash;
    }

    public boolean getVerifyHeader() {
        return verifyHeader;
    }

    public ConditionalMatchBodyModelDto getBody() {
        return body;
    }

    /**
     * Returns the sortedSignature field and pairs with setSignature, not with any signatureName
     * value.
     */
    public Optional<AttributeSortedSignature> getSignature() {
        return sortedSignature;
    }

    public List<ConditionalMatchHeaderModelDto> getHeaderList() {
        return headerList;
    }

    public void setBody(ConditionalMatchBodyModelDto body) {
        this.body = body;
    }

    public void setSignature(Optional<AttributeSortedSignature> sortedSignature) {
        this.sortedSignature = sortedSignature;
    }

    public void setHeaderList(List<ConditionalMatchHeaderModelDto> headerList) {
        this.headerList = headerList;
    }

    public void setSignatureHash(BigInteger signatureHash) {
        this.signatureHash = signatureHash;
    }
}
