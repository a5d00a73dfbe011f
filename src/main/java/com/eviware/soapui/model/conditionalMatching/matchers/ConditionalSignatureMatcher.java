/*
 * Decides whether a request has the same structure as a stored signature: optionally the same
 * header names, plus a body tree whose items pair up one-to-one with the signature's items.
 * Request and signature items are compared pairwise in the iteration order of their sets, so equal
 * structures match only when both sides sort alike. Each pair must agree on name or array index
 * and pass SignatureOperatorMatcher, and then their children are compared the same way,
 * recursively.
 */
package com.eviware.soapui.model.conditionalMatching.matchers;

import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedBodyItem;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedSignature;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestBodyNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestTreeModel;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

@Singleton
public class ConditionalSignatureMatcher {
    @Inject
    private SignatureOperatorMatcher signatureOperatorMatcher;

    /**
     * Headers are compared only when requested; the body tree is always compared.
     */
    public boolean isSignatureMatched(ConditionalMatchRequestTreeModel requestModel, AttributeSortedSignature signatureModel, boolean validateSignatureHeaders) {
        if (validateSignatureHeaders && !areHeadersMatched(requestModel.getHeaders(), signatureModel.getSortedHeaders())) {
            return false;
        }
        return isRequestBodyItemsMatchedWithSignature(requestModel.getBody().children(), signatureModel.getSortedBodyItems());
    }

    private boolean isRequestBodyItemsMatchedWithSignature(@Nullable TreeSet<ConditionalMatchRequestBodyNodeModel> bodyItems, @Nullable TreeSet<AttributeSortedBodyItem> sortedBodyItems) {
        // Null sets count as empty, so a node without children matches a signature item without
        // children.
        bodyItems = Objects.isNull(bodyItems) ? new TreeSet<>() : bodyItems;
        sortedBodyItems = Objects.isNull(sortedBodyItems) ? new TreeSet<>() : sortedBodyItems;

        if (bodyItems.isEmpty() && sortedBodyItems.isEmpty()) {
            return true;
        }
        // Request items for which isNotArraySimpleItem is false are dropped; the copy into a new
        // TreeSet re-sorts the rest by natural ordering.
        var nonSimpleArrayItems = new TreeSet<>(bodyItems.stream().filter(bodyItem -> bodyItem.isNotArraySimpleItem()).toList());
        // A signature with an extra or a missing item fails here: for example, 3 kept request
        // items against 2 signature items returns false.
        if (nonSimpleArrayItems.size() != sortedBodyItems.size()) {
            return false;
        }
        var sortedSignatureBodyItemsIterator = sortedBodyItems.iterator();
        var requestBodyItemsIterator = nonSimpleArrayItems.iterator();
        // Because the sizes are equal, both iterators end together, and each pair is checked in
        // sorted order.
        while (sortedSignatureBodyItemsIterator.hasNext() && requestBodyItemsIterator.hasNext()) {
            var sortedBodyItem = sortedSignatureBodyItemsIterator.next();
            var requestBodyItem = requestBodyItemsIterator.next();
            if (!isBodyItemMatchedWithSignature(requestBodyItem, sortedBodyItem)) {
                return false;
            }
        }
        return true;
    }

    private boolean isNullOrEmpty(TreeSet<?> set) {
        if (Objects.isNull(set) || set.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean isBodyItemMatchedWithSignature(ConditionalMatchRequestBodyNodeModel requestBodyItem, AttributeSortedBodyItem signatureItem) {
        // A non-negative index marks an array element, which must be named "[n]" in the signature
        // (index 2 against "[2]"); other items must have exactly the same name.
        if (isArrayItem(requestBodyItem.index())) {
            if (arrayIndexesAreNotEqual(requestBodyItem.index(), signatureItem.getName())) {
                return false;
            }
        } else if (!signatureItem.getName().equals(requestBodyItem.name())) {
            return false;
        }
        if (!signatureOperatorMatcher.isRequestItemMatchedWithSignatureCondition(requestBodyItem, signatureItem)) {
            return false;
        }
        return isRequestBodyItemsMatchedWithSignature(requestBodyItem.children(), signatureItem.getChildren());
    }

    private boolean arrayIndexesAreNotEqual(int index, String name) {
        return !String.format("[%d]", index).equals(name);
    }

    private boolean isArrayItem(int index) {
        if (index >= 0) {
            return true;
        }
        return false;
    }

    private boolean areHeadersMatched(Map<String, List<String>> requestHeaders, TreeSet<ConditionalMatchSignatureHeaderModelConfig> sortedSignatureHeaders) {
        // The header counts must be equal, and then names are compared pairwise in the map's key
        // order against the signature's sorted order: request {A, B} against signature {A, C}
        // fails on the second pair.
        if (requestHeaders.size() != sortedSignatureHeaders.size()) {
            return false;
        }
        var sortedHeadersIterator = sortedSignatureHeaders.iterator();
        var requestHeadersIterator = requestHeaders.keySet().iterator();

        while (sortedHeadersIterator.hasNext() && requestHeadersIterator.hasNext()) {
            ConditionalMatchSignatureHeaderModelConfig sortedHeader = sortedHeadersIterator.next();
            String requestHeader = requestHeadersIterator.next();

            if (!sortedHeader.getName().equals(requestHeader)) {
                return false;
            }
        }
        return true;
    }
}
