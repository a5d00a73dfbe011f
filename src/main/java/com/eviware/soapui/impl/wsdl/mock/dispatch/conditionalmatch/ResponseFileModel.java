/*
 * Holds one response read from a file for a mock action: body, content type and status to answer
 * with, a name, and optionally the request field that magic dates count from. Content type and
 * status are fixed when the object is built. Body and name can be replaced later, and the date
 * field is set on its own.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import java.util.Optional;

/**
 * A response loaded from a file: body, content type, status and name, and the request field its
 * magic dates count from.
 */
public class ResponseFileModel {
    private final String contentType;
    private final int status;
    private String body;
    private String name;
    private String magicDateField;

    public ResponseFileModel(String body, String contentType, int status, String name) {
        this.body = body;
        this.contentType = contentType;
        this.status = status;
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Empty until setMagicDateField is given a non-null value; passing null clears it again.
     */
    public Optional<String> getMagicDateField() {
        return Optional.ofNullable(magicDateField);
    }

    public void setMagicDateField(String magicDateField) {
        this.magicDateField = magicDateField;
    }
}
