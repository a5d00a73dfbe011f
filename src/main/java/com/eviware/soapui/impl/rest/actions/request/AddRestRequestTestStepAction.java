package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.actions.testcase.AbstractAddRequestTestStepAction;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.ModelItem;

/**
 * Adds a REST request step, a copy of an API request, to a test case.
 */
public class AddRestRequestTestStepAction extends AbstractAddRequestTestStepAction<RestRequest> {

    public AddRestRequestTestStepAction() {
        this(null, null);
    }

    public AddRestRequestTestStepAction(ModelItem target, RestRequest request) {
        super("New REST Request Step", "Adds a step that sends a REST request of the project", target, request,
                RestTestRequestStep.TYPE, RestTestRequestStep::createConfig);
    }
}
