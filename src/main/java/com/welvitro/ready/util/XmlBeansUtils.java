/*
 * Moves elements of an XmlBeans list by chains of swaps between neighbours.
 */
package com.welvitro.ready.util;

import java.util.List;

import org.apache.xmlbeans.XmlObject;

/**
 * Reorders the elements of XmlBeans list views. Setting an element of such a list copies the
 * value into the element in place, so elements trade contents.
 */
public final class XmlBeansUtils {

    private XmlBeansUtils() {
    }

    public static <T extends XmlObject> void swapListElements(List<T> list, int index, int otherIndex) {
        // The copy is taken first because the set below overwrites the element at index in place,
        // and reading it afterwards would give the other value.
        @SuppressWarnings("unchecked")
        T copy = (T) list.get(index).copy();
        list.set(index, list.get(otherIndex));
        list.set(otherIndex, copy);
    }

    public static <T extends XmlObject> void moveToTop(List<T> list, int index) {
        // Bubbles the element up. From index 3 it swaps 3 with 2, 2 with 1 and 1 with 0, so the
        // elements above it each move down one. Index 0 changes nothing.
        for (int i = index; i > 0; i--) {
            swapListElements(list, i, i - 1);
        }
    }

    public static <T extends XmlObject> void moveToBottom(List<T> list, int index) {
        // The same walk downward to the last position; the last index itself changes nothing.
        for (int i = index; i < list.size() - 1; i++) {
            swapListElements(list, i, i + 1);
        }
    }
}
