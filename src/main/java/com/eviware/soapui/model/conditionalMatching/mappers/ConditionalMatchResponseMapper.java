/*
 * Copies a recorded status, headers and body onto a RestMockResponse: the content type header
 * becomes the response's media type, content-length and transfer-encoding are left out, and the
 * body is passed through the JSON MagicStringInjector together with the request body when the
 * preference allows it.
 */
package com.eviware.soapui.model.conditionalMatching.mappers;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.magic.strings.MagicStringInjector;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.Set;

/**
 * Fills a virtual response from a recorded answer: status, media type, headers and body. With
 * the conditional match property expansion preference on, the body's values that the request
 * holds become expansions of the request's values.
 */
@Singleton
public class ConditionalMatchResponseMapper {
    /**
     * Compared lowercased, so a header name in any case is caught.
     */
    private static final Set<String> NOT_MAPPED = Set.of("content-type", "content-length", "transfer-encoding");

    private final MagicStringInjector magicStringInjector;

    @Inject
    public ConditionalMatchResponseMapper(@Named("JSON") MagicStringInjector magicStringInjector) {
        this.magicStringInjector = magicStringInjector;
    }

    public void mapToRestMockResponse(String responseBody, StringToStringsMap responseHeaders, int httpStatus, String requestBody,
                                      RestMockResponse response) {
        StringToStringsMap headers = new StringToStringsMap();
        responseHeaders.forEach((name, values) -> {
            if (name.equalsIgnoreCase("content-type")) {
                // The first value wins; an empty value list clears the content type.
                response.setContentType(values.isEmpty() ? null : values.get(0));
            } else if (!NOT_MAPPED.contains(name.toLowerCase())) {
                headers.put(name, values);
            }
        });
        response.setResponseHeaders(headers);
        response.setResponseHttpStatus(httpStatus);
        // A null recorded body becomes empty text, so the injector sees "" rather than null.
        String body = responseBody == null ? "" : responseBody;
        // Stays off unless the preference is set, since the default passed is false.
        if (ApplicationEnvironment.getSettings().getBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_PROPERTY_EXPANSION, false)) {
            body = magicStringInjector.inject(requestBody, body);
        }
        response.setResponseContent(body);
    }
}
