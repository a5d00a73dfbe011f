/*
 * Adds a named response to a REST virtual action. It prompts with a generated default and stops on
 * cancel. A name already used by one of the action's responses is rejected with an error; any
 * other name is added.
 */
package com.eviware.soapui.impl.wsdl.actions.mockoperation;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a response of a name the user gives to a virtual action.
 */
public class NewMockResponseAction extends AbstractSoapUIAction<RestMockAction> {

    public NewMockResponseAction() {
        super("New Response", "Adds a new response to this virtual action");
    }

    @Override
    public void perform(RestMockAction action, Object param) {
        // The default comes from createName with base "Response" and the action's existing
        // responses. The dialog title is this action's name.
        String name = ModelItemNames.prompt("Specify name of the new response", getName(),
                ModelItemNames.createName("Response", action.getMockResponses()));
        if (name == null) {
            return;
        }
        // Duplicates are checked only against this action's responses. A clash shows an error and
        // adds nothing.
        if (!ModelItemNamer.isUnique(name, action.getMockResponses())) {
            UISupport.showErrorMessage("A response named [" + name + "] already exists");
            return;
        }
        action.addNewMockResponse(name);
    }
}
