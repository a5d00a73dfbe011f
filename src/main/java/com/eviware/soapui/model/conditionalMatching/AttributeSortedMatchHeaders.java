/*
 * Copies a match's header list into a TreeSet ordered by ConditionalMatchHeaderModelDto.compareTo,
 * so headers iterate by name.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchHeaderModelDto;
import com.eviware.soapui.model.conditionalMatching.matchers.dto.ConditionalMatchModelDto;

import java.util.TreeSet;

/**
 * The header conditions of a match, sorted by header name.
 */
public class AttributeSortedMatchHeaders {
    private final TreeSet<ConditionalMatchHeaderModelDto> sortedHeaders;

    public AttributeSortedMatchHeaders(ConditionalMatchModelDto match) {
        // Conditions compare by name only, so a later condition for a header name already present
        // is dropped.
        sortedHeaders = new TreeSet<>(match.getHeaderList());
    }

    public TreeSet<ConditionalMatchHeaderModelDto> getSortedHeaders() {
        return sortedHeaders;
    }
}
