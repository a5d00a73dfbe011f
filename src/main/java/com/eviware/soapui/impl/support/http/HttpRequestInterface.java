package com.eviware.soapui.impl.support.http;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequestInterface;

/**
 * A plain HTTP request, one whose URL, parameters and body are its own (REST requests among them).
 */
public interface HttpRequestInterface<T extends AbstractRequestConfig> extends AbstractHttpRequestInterface<T> {
}
