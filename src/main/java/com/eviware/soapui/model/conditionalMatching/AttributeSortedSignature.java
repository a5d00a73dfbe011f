/*
 * Wraps one signature config and, at construction, builds two ordered views of it: headers sorted
 * by name through the inner comparator, and body items wrapped in AttributeSortedBodyItem and kept
 * in that type's natural order. The sets are filled only once, so later edits to the config's
 * lists do not show up here.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchSignatureHeaderModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;

import java.util.Comparator;
import java.util.TreeSet;

public class AttributeSortedSignature {

    private TreeSet<ConditionalMatchSignatureHeaderModelConfig> sortedHeaders;
    private TreeSet<AttributeSortedBodyItem> sortedBodyItems;
    private ConditionalMatchSignatureModelConfig signature;

    /**
     * Compares by name alone, so two headers with the same name count as equal and the set keeps
     * only the first one added.
     */
    class HeaderModelConfigComparator implements Comparator<ConditionalMatchSignatureHeaderModelConfig> {

        @Override
        public int compare(ConditionalMatchSignatureHeaderModelConfig header1, ConditionalMatchSignatureHeaderModelConfig header2) {
            return header1.getName().compareTo(header2.getName());
        }
    }

    public AttributeSortedSignature(ConditionalMatchSignatureModelConfig signature) {
        this.signature = signature;
        this.sortedHeaders = new TreeSet<>(new HeaderModelConfigComparator());
        this.sortedHeaders.addAll(signature.getHeaderList());
        this.sortedBodyItems = new TreeSet<>();
        signature.getBodyItemList().forEach(bodyItem -> this.sortedBodyItems.add(new AttributeSortedBodyItem(bodyItem)));
    }

    public TreeSet<ConditionalMatchSignatureHeaderModelConfig> getSortedHeaders() {
        return sortedHeaders;
    }

    public TreeSet<AttributeSortedBodyItem> getSortedBodyItems() {
        return sortedBodyItems;
    }

    public ConditionalMatchSignatureModelConfig getSignature() {
        return signature;
    }
}
