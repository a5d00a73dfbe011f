/*
 * Tree of a parsed request body built through the factory methods: fields carry index -1, array
 * elements carry their index and no name, and a node either holds a value or collects children
 * through addChild into a TreeSet sorted by compareTo. The predicates tell value nodes, arrays and
 * scalar array elements apart for matching and hashing.
 */
package com.eviware.soapui.model.conditionalMatching;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * A node of a request body: a field (by name) or an array element (by index, from 0), holding a
 * value or children. Siblings sort by index, then by name.
 */
public record ConditionalMatchRequestBodyNodeModel(String name, String value, int index,
                                                   TreeSet<ConditionalMatchRequestBodyNodeModel> children)
        implements Comparable<ConditionalMatchRequestBodyNodeModel> {
    /**
     * Index comes first, so fields (-1) precede elements, and the null names of elements sort
     * first; elements with equal index, or fields with equal name, compare equal.
     */
    private static final Comparator<ConditionalMatchRequestBodyNodeModel> ORDER = Comparator
            .comparingInt(ConditionalMatchRequestBodyNodeModel::index)
            .thenComparing(ConditionalMatchRequestBodyNodeModel::name, Comparator.nullsFirst(Comparator.naturalOrder()));

    public static ConditionalMatchRequestBodyNodeModel createRoot() {
        return createObjectOrArray("root");
    }

    public static ConditionalMatchRequestBodyNodeModel createSimpleItem(String name, String value) {
        return new ConditionalMatchRequestBodyNodeModel(name, value, -1, new TreeSet<>());
    }

    public static ConditionalMatchRequestBodyNodeModel createObjectOrArray(String name) {
        return new ConditionalMatchRequestBodyNodeModel(name, null, -1, new TreeSet<>());
    }

    public static ConditionalMatchRequestBodyNodeModel createArraySimpleItem(int index, String value) {
        return new ConditionalMatchRequestBodyNodeModel(null, value, index, new TreeSet<>());
    }

    public static ConditionalMatchRequestBodyNodeModel createArrayObjectItem(int index) {
        return new ConditionalMatchRequestBodyNodeModel(null, null, index, new TreeSet<>());
    }

    public void addChild(ConditionalMatchRequestBodyNodeModel child) {
        // A child equal by ORDER to an existing one is not added, so a second field of the same
        // name is lost.
        children.add(child);
    }

    public boolean isSimpleValue() {
        return value != null;
    }

    /**
     * A node without a value whose children are all array elements; an empty one counts too.
     */
    public boolean isArray() {
        return !isSimpleValue() && children.stream().allMatch(child -> child.index() >= 0);
    }

    public boolean isNotArraySimpleItem() {
        // False only for an array element that holds a value, such as the 7 in [7].
        return index < 0 || !isSimpleValue();
    }

    @Override
    public int compareTo(ConditionalMatchRequestBodyNodeModel other) {
        return ORDER.compare(this, other);
    }
}
