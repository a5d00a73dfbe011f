package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.impl.rest.RestRequestInterface;

/**
 * The REST request of a request step.
 */
public interface RestTestRequestInterface extends RestRequestInterface, HttpTestRequestInterface<RestRequestConfig> {
}
