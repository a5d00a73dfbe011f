/*
 * Adds to Request and MediaType the HTTP method and the header access that HTTP transports need;
 * headers are a name-to-values map, so one name may carry several values.
 */
package com.eviware.soapui.impl.support;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.impl.support.http.MediaType;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A request sent over HTTP.
 */
public interface AbstractHttpRequestInterface<T extends AbstractRequestConfig> extends Request, MediaType {

    /**
     * The HTTP method, such as GET or POST.
     */
    String getMethod();

    StringToStringsMap getRequestHeaders();

    void setRequestHeaders(StringToStringsMap headers);
}
