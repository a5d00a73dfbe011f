/*
 * Decides whether two mock responses are equivalent. matches first compares status, content type
 * (where two nulls count as equal) and body. It then normalizes both header sets through byName
 * and compares the resulting maps.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Whether two responses answer alike: same status, media type, content and header names, and the
 * same header values except for the headers named (compared without case).
 */
public class RestMockResponseVerifier {

    public boolean matches(RestMockResponse response, RestMockResponse other, List<String> headersNotIncludedInValueValidation) {
        if (response.getResponseHttpStatus() != other.getResponseHttpStatus()
                || !Objects.equals(response.getContentType(), other.getContentType())
                || !response.getResponseContent().equals(other.getResponseContent())) {
            return false;
        }
        Map<String, List<String>> headers = byName(response.getResponseHeaders(), headersNotIncludedInValueValidation);
        return headers.equals(byName(other.getResponseHeaders(), headersNotIncludedInValueValidation));
    }

    /**
     * Builds a case-insensitive map from header name to values. Names listed in namesOnly get an
     * empty list, so for them only presence counts; e.g. with Date listed, "Date: a" and "date: b"
     * both become date -> []. If a name appears twice with different case, the later values
     * replace the earlier ones under the first spelling.
     */
    private static Map<String, List<String>> byName(StringToStringsMap headers, List<String> namesOnly) {
        Map<String, List<String>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.forEach((name, values) -> result.put(name,
                namesOnly.stream().anyMatch(name::equalsIgnoreCase) ? List.of() : values));
        return result;
    }
}
