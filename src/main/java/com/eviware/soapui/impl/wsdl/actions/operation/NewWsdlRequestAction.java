/*
 * Adds a named request to a SOAP operation and opens it on the desktop. The prompt's default comes
 * from createName over the operation's existing requests. A cancelled prompt adds nothing, and no
 * uniqueness check is made here.
 */
package com.eviware.soapui.impl.wsdl.actions.operation;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

public class NewWsdlRequestAction extends AbstractSoapUIAction<WsdlOperation> {

    public NewWsdlRequestAction() {
        super("New Request", "Adds a request with a sample message to this operation");
    }

    @Override
    public void perform(WsdlOperation operation, Object param) {
        String name = ModelItemNames.prompt("Specify name of the request", getName(),
                ModelItemNames.createName("Request", operation.getRequestList()));
        if (name != null) {
            ApplicationEnvironment.getDesktop().showDesktopPanel(operation.addNewRequest(name));
        }
    }
}
