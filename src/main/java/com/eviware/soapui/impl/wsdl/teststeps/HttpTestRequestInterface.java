/*
 * Joins the HTTP request contract over config type T with the step and test case links of a step
 * request.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.impl.support.AbstractHttpRequestInterface;

public interface HttpTestRequestInterface<T extends AbstractRequestConfig> extends AbstractHttpRequestInterface<T>, TestRequest,
        HttpTestRequest {
}
