/*
 * A response links back to its request and carries content, content type, headers, time taken and
 * a timestamp.
 */
package com.eviware.soapui.model.iface;

import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * What came back for a request.
 */
public interface Response {

    Request getRequest();

    String getContentAsString();

    String getContentType();

    StringToStringsMap getResponseHeaders();

    long getTimeTaken();

    long getTimestamp();
}
