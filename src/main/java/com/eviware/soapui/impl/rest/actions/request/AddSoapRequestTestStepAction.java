package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.actions.testcase.AbstractAddRequestTestStepAction;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.ModelItem;

/**
 * Adds a SOAP request step, a copy of an API request, to a test case.
 */
public class AddSoapRequestTestStepAction extends AbstractAddRequestTestStepAction<WsdlRequest> {

    public AddSoapRequestTestStepAction() {
        this(null, null);
    }

    public AddSoapRequestTestStepAction(ModelItem target, WsdlRequest request) {
        super("New SOAP Request Step", "Adds a step that sends a SOAP request of the project", target, request,
                WsdlTestRequestStep.TYPE, WsdlTestRequestStep::createConfig);
    }
}
