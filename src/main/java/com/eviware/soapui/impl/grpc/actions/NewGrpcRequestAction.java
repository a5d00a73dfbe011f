/*
 * Menu action on a gRPC method. It asks for a request name, proposing one built from "Request" and
 * the method's existing requests, then adds the request and opens its editor on the desktop.
 */
package com.eviware.soapui.impl.grpc.actions;

import com.eviware.soapui.impl.grpc.GrpcMethod;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.core.ApplicationEnvironment;

public class NewGrpcRequestAction extends AbstractSoapUIAction<GrpcMethod> {

    public NewGrpcRequestAction() {
        super("New Request", "Adds a request to this method");
    }

    @Override
    public void perform(GrpcMethod method, Object param) {
        String name = ModelItemNames.prompt("Specify name of the request", getName(),
                ModelItemNames.createName("Request", method.getRequestList()));
        // When the prompt returns null, no request is created and nothing is opened.
        if (name != null) {
            ApplicationEnvironment.getDesktop().showDesktopPanel(method.addNewRequest(name));
        }
    }
}
