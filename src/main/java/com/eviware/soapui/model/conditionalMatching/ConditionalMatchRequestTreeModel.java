/*
 * Holds a request for matching as a body tree rooted at a node from createRoot, plus headers in a
 * TreeMap so they iterate in sorted key order.
 */
package com.eviware.soapui.model.conditionalMatching;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConditionalMatchRequestTreeModel {
    private final ConditionalMatchRequestBodyNodeModel body;
    private SortedMap<String, List<String>> headers = new TreeMap<>();

    public ConditionalMatchRequestTreeModel()  {
        body = ConditionalMatchRequestBodyNodeModel.createRoot();
    }

    public ConditionalMatchRequestBodyNodeModel getBody() {
        return body;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * List.of gives an unmodifiable list and rejects null elements; adding a key again replaces
     * its earlier values.
     */
    public void addHeader(String key, String... value) {
        headers.put(key, List.of(value));
    }

    public void addHeader(String key, List<String> values) {
        headers.put(key, values);
    }
}
