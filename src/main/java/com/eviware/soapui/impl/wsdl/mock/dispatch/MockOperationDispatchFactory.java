/*
 * Builds a virtual operation's dispatcher; getDisplayName gives the style's shown name.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch;

import com.eviware.soapui.model.mock.MockOperation;

public interface MockOperationDispatchFactory {

    MockOperationDispatcher build(MockOperation mockOperation);

    String getDisplayName();
}
