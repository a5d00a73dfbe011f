/*
 * A menu action appending a step of the type JMSTestStepFactory registers, named by the user.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.teststeps.registry.JMSTestStepFactory;

public class AddJMSTestStepAction extends AbstractAddTestStepAction {

    public AddJMSTestStepAction() {
        super(JMSTestStepFactory.JMS_TYPE, "New JMS Step", "Adds a step sending a REST or SOAP request over JMS");
    }
}
