package com.eviware.soapui.impl.rest;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A request of a REST API: its body and headers.
 */
public abstract class RestRequest implements ModelItem, RestRequestInterface {

    public abstract String getRequestContent();

    public abstract StringToStringsMap getRequestHeaders();
}
