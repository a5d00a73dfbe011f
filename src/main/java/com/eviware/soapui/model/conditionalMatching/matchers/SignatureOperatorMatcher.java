/*
 * Checks a request body node against a signature item's operator; only SIZE_OF is tested, and
 * every other operator, or a missing one, passes.
 */
package com.eviware.soapui.model.conditionalMatching.matchers;

import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedBodyItem;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestBodyNodeModel;
import com.google.inject.Singleton;

/**
 * A request item fits "Exists" by being there, and "Size of n" by having n elements.
 */
@Singleton
public class SignatureOperatorMatcher {

    public boolean isRequestItemMatchedWithSignatureCondition(ConditionalMatchRequestBodyNodeModel requestItem, AttributeSortedBodyItem signatureItem) {
        if (!ConditionalMatchSignatureOperatorConfig.SIZE_OF.equals(signatureItem.getOperator())) {
            return true;
        }
        // Counts the node's children: an array with elements [0], [1] and [2] matches the value "
        // 3", while a null value reads "null" and matches nothing.
        return String.valueOf(requestItem.children().size()).equals(String.valueOf(signatureItem.getValue()).trim());
    }
}
