/*
 * Clones a REST virtual response within its own action. The user names the copy, with "Copy of"
 * plus the original name as the default. The name must not already be used by a response of that
 * action; otherwise cloneMockResponse adds the copy under it.
 */
package com.eviware.soapui.impl.wsdl.actions.mockresponse;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Adds a copy of a response, under a new name, to its action.
 */
public class CloneRestMockResponseAction extends AbstractSoapUIAction<RestMockResponse> {

    public CloneRestMockResponseAction() {
        super("Clone", "Clones this response");
    }

    @Override
    public void perform(RestMockResponse response, Object param) {
        // The owning action both receives the copy and defines the scope for the uniqueness check.
        RestMockAction action = response.getMockOperation();
        String name = ModelItemNames.prompt("Specify name of the cloned response", getName(), "Copy of " + response.getName());
        if (name == null) {
            return;
        }
        // For example, cloning "Response 1" twice with the default name fails the second time,
        // because "Copy of Response 1" now exists. An error is shown and nothing is added.
        if (!ModelItemNamer.isUnique(name, action.getMockResponses())) {
            UISupport.showErrorMessage("A response named [" + name + "] already exists");
            return;
        }
        action.cloneMockResponse(response, name);
    }
}
