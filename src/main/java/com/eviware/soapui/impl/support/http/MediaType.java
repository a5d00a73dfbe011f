/*
 * Getter and setter pair for an object's media type string.
 */
package com.eviware.soapui.impl.support.http;

/**
 * Something that has a media type: a request sends its body as this Content-Type.
 */
public interface MediaType {

    String getMediaType();

    void setMediaType(String mediaType);
}
