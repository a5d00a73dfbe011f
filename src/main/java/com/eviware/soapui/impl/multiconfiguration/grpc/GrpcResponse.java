/*
 * In-memory result of a gRPC call: the JSON text of each returned message, plus a timestamp and a
 * duration set by whoever builds it. It has no headers and always reports JSON content.
 */
package com.eviware.soapui.impl.multiconfiguration.grpc;

import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a gRPC call got back, as JSON. Its content is the message when there is one, else
 * an array of them.
 */
public class GrpcResponse implements Response {
    private final GrpcRequest request;
    /**
     * Grows only through addResponseMessages, and repeated calls append.
     */
    private final List<String> messages = new ArrayList<>();
    private long timestamp;
    private long timeTaken;

    public GrpcResponse(GrpcRequest request) {
        this.request = request;
    }

    public void addResponseMessages(List<String> responseMessages) {
        messages.addAll(responseMessages);
    }

    public List<String> getResponseMessages() {
        // Returns the live list, so a caller's changes show up in the content.
        return messages;
    }

    @Override
    public GrpcRequest getRequest() {
        return request;
    }

    @Override
    public String getContentAsString() {
        // One message is returned as it is; zero give [] and two give a JSON array with the
        // messages separated by a comma and a newline.
        return messages.size() == 1 ? messages.get(0) : "[" + String.join(",\n", messages) + "]";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        // A new empty map on each call, since this class keeps no headers.
        return new StringToStringsMap();
    }

    @Override
    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
