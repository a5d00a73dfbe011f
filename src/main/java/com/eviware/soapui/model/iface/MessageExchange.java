/*
 * Pairs one request with its response and exposes their content, headers and timing through
 * delegating getters. Both are fixed at construction. Each convenience getter reads straight
 * through to the request or response, so a null one makes those getters throw
 * NullPointerException.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A request as sent and the response it got, as scripts see them.
 */
public class MessageExchange {
    private final Request request;
    private final Response response;

    public MessageExchange(Request request, Response response) {
        this.request = request;
        this.response = response;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public String getRequestContent() {
        return request.getRequestContent();
    }

    public String getResponseContent() {
        return response.getContentAsString();
    }

    public StringToStringsMap getResponseHeaders() {
        return response.getResponseHeaders();
    }

    public long getTimeTaken() {
        return response.getTimeTaken();
    }
}
