package com.eviware.soapui.impl.support;

/**
 * A request sent over HTTP.
 */
public abstract class AbstractHttpRequest {
}
