/*
 * Turns headers into the text that assertions check, one line per header value.
 */
package com.eviware.soapui.impl.wsdl.teststeps.common;

import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.stream.Collectors;

public final class MetadataUtils {

    private MetadataUtils() {
    }

    /**
     * One "name: value" line per header value, the form assertions read metadata in.
     */
    public static String createAssertableMetadata(StringToStringsMap headers) {
        // A header with two values gives two lines with the same name, for example Accept: a and
        // Accept: b joined by a newline; no headers give an empty string.
        return headers.entrySet().stream()
                .flatMap(header -> header.getValue().stream().map(value -> header.getKey() + ": " + value))
                .collect(Collectors.joining("\n"));
    }
}
