/*
 * A LinkedHashMap from names to value lists that keeps names in insertion order and adds a copying
 * constructor and a single-value put.
 */
package com.eviware.soapui.support.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names mapped to lists of values, such as HTTP headers.
 */
public class StringToStringsMap extends LinkedHashMap<String, List<String>> {

    public StringToStringsMap() {
    }

    public StringToStringsMap(Map<String, ? extends List<String>> values) {
        // Each list is copied, so later changes to the source lists do not reach this map.
        values.forEach((key, list) -> put(key, new ArrayList<>(list)));
    }

    public void put(String key, String value) {
        // Appends to the name's list and creates the list on first use; put("a","1") then
        // put("a","2") yields a → [1, 2].
        computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
