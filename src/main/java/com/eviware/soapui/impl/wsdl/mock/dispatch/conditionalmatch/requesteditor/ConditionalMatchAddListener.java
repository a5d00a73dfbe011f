/*
 * Callbacks for each way of adding a conditional match: from a request, empty, from a loaded file
 * or from an existing signature. onMatchImportFinished signals that a batch of additions is
 * complete.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor;

import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchRequestFileModel;

/**
 * Adds conditional matches to an action, from the sources the add menu offers.
 */
public interface ConditionalMatchAddListener {

    void onMatchAdded(RestRequest selectedRequest, String requestName);

    void onEmptyMatchAdded();

    void onMatchFromFileAdded(ConditionalMatchRequestFileModel fileModel);

    void onMatchFromSignatureAdded(ConditionalMatchSignatureModelConfig signature);

    void onMatchImportFinished();
}
