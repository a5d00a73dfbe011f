/*
 * Both methods add up, for each item, 31 times its name's hash plus the sum for its children,
 * recursing through the tree, so values never count and sibling order doesn't matter. A request
 * and a signature with the same field and element names at each level give the same number.
 */
package com.eviware.soapui.model.conditionalMatching.services;

import com.eviware.soapui.model.conditionalMatching.AttributeSortedBodyItem;
import com.eviware.soapui.model.conditionalMatching.AttributeSortedSignature;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestBodyNodeModel;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchRequestTreeModel;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Optional;

/**
 * Hashes of a body's shape, the names of its fields and array elements ("[n]") at every level,
 * so a request and the signature it fits hash alike. Scalar array elements and headers do not
 * count.
 */
public final class ConditionalMatchHashService {

    private ConditionalMatchHashService() {
    }

    public static int countRequestHash(ConditionalMatchRequestTreeModel requestModel) {
        // The root node itself isn't hashed, only what lies beneath it.
        return hashRequestItems(requestModel.getBody().children());
    }

    /**
     * Null without a signature.
     */
    public static BigInteger countSignatureHash(Optional<AttributeSortedSignature> signature) {
        return signature.map(sortedSignature -> BigInteger.valueOf(hashSignatureItems(sortedSignature.getSortedBodyItems()))).orElse(null);
    }

    private static int hashRequestItems(Collection<ConditionalMatchRequestBodyNodeModel> items) {
        int hash = 0;
        for (ConditionalMatchRequestBodyNodeModel item : items) {
            if (item.isNotArraySimpleItem()) {
                // Elements get the name "[n]" that signature items already carry; a field a
                // holding a value adds 31 * 97 = 3007, just as a signature item a does.
                String name = item.index() >= 0 ? "[" + item.index() + "]" : item.name();
                // Int arithmetic wraps on overflow; the signature side wraps the same way before
                // BigInteger.valueOf.
                hash += 31 * name.hashCode() + hashRequestItems(item.children());
            }
        }
        return hash;
    }

    private static int hashSignatureItems(Collection<AttributeSortedBodyItem> items) {
        int hash = 0;
        for (AttributeSortedBodyItem item : items) {
            hash += 31 * item.getName().hashCode() + hashSignatureItems(item.getChildren());
        }
        return hash;
    }
}
