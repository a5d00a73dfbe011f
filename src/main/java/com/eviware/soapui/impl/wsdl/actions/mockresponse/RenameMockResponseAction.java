/*
 * Renames a virtual response through a prompt and keeps the references to it in sync. perform
 * returns silently on cancel or an unchanged name, and shows an error for a blank or duplicate
 * name. For REST responses it then rewrites the conditional match and signature references to the
 * new name before calling setName. Last, if the owning RestMockAction uses a conditional match
 * dispatcher, it asks that dispatcher to refresh its model.
 */
package com.eviware.soapui.impl.wsdl.actions.mockresponse;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.ConditionalMatchMockOperationDispatcher;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

@ActionConfiguration(targetType = GenericMockResponse.class)
public class RenameMockResponseAction extends AbstractSoapUIAction<GenericMockResponse> {
    private static final MessageSupport messages = MessageSupport.getMessages(RenameMockResponseAction.class);
    /**
     * Shown for a blank name and, unlike the other texts here, not looked up in the message
     * bundle.
     */
    public static final String EMPTY_ERROR_MESSAGE = "Name cannot be empty.";

    public RenameMockResponseAction() {
        super(messages.get("RenameMockResponseAction.Name"), messages.get("RenameMockResponseAction.Description"));
    }

    @Override
    public void perform(GenericMockResponse modelItem, Object param) {
        String response = UISupport.prompt(messages.get("RenameMockResponseAction.Question"), getName(), modelItem.getName());
        // A null reply means the prompt was cancelled, and a name identical to the current one is
        // treated as no change, so neither case shows an error.
        if (response == null || response.equals(modelItem.getName())) {
            return;
        }
        // isBlank also rejects whitespace-only input such as "   ", not just the empty string.
        if (response.isBlank()) {
            UISupport.showErrorMessage(EMPTY_ERROR_MESSAGE);
            return;
        }

        // Uniqueness is checked against all responses of the same operation, and the comparison
        // rules belong to ModelItemNamer.
        if (!ModelItemNamer.isUnique(response, modelItem.getMockOperation().getMockResponses())) {
            UISupport.showErrorMessage(messages.get("RenameMockResponseAction.ErrorMessage"));
            return;
        }
        // conditional matches and signatures refer to the response by its old name, so update them
        // before renaming
        if (modelItem instanceof RestMockResponse restMockResponse) {
            updateConditionalMatchResponseNames(restMockResponse, response);
        }

        modelItem.setName(response);
        // The refresh runs after setName, so the dispatcher rebuilds its match model from names
        // that have already been updated. Other dispatcher types are left untouched.
        if (modelItem.getMockOperation() instanceof RestMockAction restMockAction
                && restMockAction.getDispatcher() instanceof ConditionalMatchMockOperationDispatcher dispatcher) {
            dispatcher.refreshConditionalMatchModel();
        }
    }

    /**
     * Repoints every match and signature default that names this response, e.g. renaming "OK" to
     * "Success" changes each match with response name "OK" to "Success". Does nothing unless the
     * operation is a RestMockAction.
     */
    private void updateConditionalMatchResponseNames(RestMockResponse restMockResponse, String response) {
        MockOperation mockOperation = restMockResponse.getMockOperation();
        if (mockOperation instanceof RestMockAction restMockAction) {
            restMockAction.getConfig().getConditionalMatchList()
                    .stream()
                    .filter(match -> restMockResponse.getName().equals(match.getResponseName()))
                    .forEach(match -> match.setResponseName(response));
            // Signatures are repointed through their default response in the same way. Both
            // filters still read the old name, because setName has not run yet.
            restMockAction.getConfig().getSignatureList()
                    .stream()
                    .filter(signature -> restMockResponse.getName().equals(signature.getDefaultResponse()))
                    .forEach(signature -> signature.setDefaultResponse(response));
        }
    }
}
