/*
 * A menu action appending a step of XmlRpcTestStepFactory.TYPE to the test case, named by the
 * user.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.rpc.XmlRpcTestStepFactory;

public class AddXmlRpcTestStepAction extends AbstractAddTestStepAction {

    public AddXmlRpcTestStepAction() {
        super(XmlRpcTestStepFactory.TYPE, "New XML-RPC Step", "Adds a step calling a method of an XML-RPC service");
    }
}
