/*
 * A project action that only tells the user load tests are unavailable; perform never reads the
 * project or the parameter.
 */
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Stand-in: load tests run in a separate engine that this program does not have, so the action
 * only says so.
 */
public class NewLoadUITestAction extends AbstractSoapUIAction<WsdlProject> {

    public NewLoadUITestAction() {
        super("New Load Test", "Creates a load test for this project");
    }

    @Override
    public void perform(WsdlProject project, Object param) {
        // The dialog title is getName(), the name passed to the superclass constructor.
        UISupport.showInfoMessage("Load tests run in a separate load testing engine, which this program does not include.",
                getName());
    }
}
