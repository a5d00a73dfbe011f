/*
 * Callbacks for adding a response to an action, either built from a loaded file, which returns the
 * created mock response, or empty.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor;

import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ResponseFileModel;

/**
 * Adds responses to an action, from a file or empty.
 */
public interface ResponseAddListener {

    RestMockResponse onResponseFromFileAdded(ResponseFileModel fileModel);

    void onEmptyResponseAdded();
}
