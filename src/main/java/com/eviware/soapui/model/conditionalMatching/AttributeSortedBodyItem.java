/*
 * Wraps a stored signature body item and, on construction, recursively wraps its children into a
 * TreeSet ordered by compareTo, giving the same sibling order that
 * ConditionalMatchRequestBodyNodeModel uses.
 */
package com.eviware.soapui.model.conditionalMatching;

import com.eviware.soapui.config.ConditionalMatchSignatureBodyItemModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureOperatorConfig;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * A signature body item with its children sorted the way request body nodes sort: array
 * elements ("[n]") by index, fields by name.
 */
public class AttributeSortedBodyItem implements Comparable<AttributeSortedBodyItem> {
    private static final Pattern INDEX = Pattern.compile("\\[\\d+]");
    /**
     * Fields get index -1 and so come before array elements; for example, children "b", "[1]",
     * "a", "[0]" sort as a, b, [0], [1].
     */
    private static final Comparator<AttributeSortedBodyItem> ORDER = Comparator.comparingInt(AttributeSortedBodyItem::getIndex)
            .thenComparing(AttributeSortedBodyItem::getName, Comparator.nullsFirst(Comparator.naturalOrder()));

    private final ConditionalMatchSignatureBodyItemModelConfig bodyItem;
    /**
     * Siblings with the same index and name compare equal, so the TreeSet keeps only the first of
     * them.
     */
    private final TreeSet<AttributeSortedBodyItem> children = new TreeSet<>();

    public AttributeSortedBodyItem(ConditionalMatchSignatureBodyItemModelConfig bodyItem) {
        this.bodyItem = bodyItem;
        bodyItem.getChildList().forEach(child -> children.add(new AttributeSortedBodyItem(child)));
    }

    public String getName() {
        return bodyItem.getName();
    }

    public ConditionalMatchSignatureOperatorConfig.Enum getOperator() {
        return bodyItem.getOperator();
    }

    public String getValue() {
        return bodyItem.getValue();
    }

    public TreeSet<AttributeSortedBodyItem> getChildren() {
        return children;
    }

    private int getIndex() {
        String name = getName();
        // Only a whole name such as "[12]" gives an index (12); "a[1]" or a null name gives -1.
        return name != null && INDEX.matcher(name).matches() ? Integer.parseInt(name.substring(1, name.length() - 1)) : -1;
    }

    @Override
    public int compareTo(AttributeSortedBodyItem other) {
        return ORDER.compare(this, other);
    }
}
