/*
 * Fixed entries of a signature filter that are not signatures themselves; each carries the label
 * that getName returns.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

/**
 * The signature filter entries that are not signatures.
 */
public enum SignatureOption {
    ALL("All"),
    NO_SIGNATURE("No signature");

    private final String name;

    SignatureOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
