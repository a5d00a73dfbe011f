/*
 * Pairs a request file model with its optional response file model. A null response given at
 * construction comes back as an empty Optional from getResponseModel, while the request model is
 * returned as given, even if null.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import java.util.Optional;

/**
 * A request file and the response file that goes with it, if any.
 */
public class ConditionalMatchRequestFileModel {
    private final ConditionalMatchFileModel requestModel;
    private final ResponseFileModel responseModel;

    public ConditionalMatchRequestFileModel(ConditionalMatchFileModel requestModel, ResponseFileModel responseModel) {
        this.requestModel = requestModel;
        this.responseModel = responseModel;
    }

    public ConditionalMatchFileModel getRequestModel() {
        return requestModel;
    }

    public Optional<ResponseFileModel> getResponseModel() {
        return Optional.ofNullable(responseModel);
    }
}
