package com.eviware.soapui.impl.rest.actions.request;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.RestRequestStepFactory;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.ModelItemAction;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Adds a REST request step, a copy of an API request, to a test case, or after a step when the
 * target is a step. Without a given request the user picks one of the project's.
 */
public class AddRestRequestTestStepAction extends AbstractAction implements ModelItemAction<ModelItem> {
    private final ModelItem target;
    private final RestRequest request;

    public AddRestRequestTestStepAction() {
        this(null, null);
    }

    public AddRestRequestTestStepAction(ModelItem target, RestRequest request) {
        super("New REST Request Step");
        putValue(SHORT_DESCRIPTION, "Adds a step that sends a REST request of the project");
        this.target = target;
        this.request = request;
    }

    @Override
    public String getId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getName() {
        return (String) getValue(NAME);
    }

    @Override
    public String getDescription() {
        return (String) getValue(SHORT_DESCRIPTION);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        perform(target, null);
    }

    @Override
    public void perform(ModelItem target, Object param) {
        WsdlTestCase testCase = target instanceof WsdlTestStep step ? step.getTestCase() : (WsdlTestCase) target;
        String name = ModelItemNames.prompt("Specify name of the step", getName(),
                ModelItemNames.createName("REST Request", testCase.getTestStepList()));
        if (name == null) {
            return;
        }
        TestStepConfig config = request != null ? RestTestRequestStep.createConfig(request, name)
                : new RestRequestStepFactory().createNewTestStep(testCase, name);
        if (config != null) {
            int index = target instanceof WsdlTestStep step ? testCase.getTestStepList().indexOf(step) + 1
                    : testCase.getTestStepList().size();
            ApplicationEnvironment.getDesktop().showDesktopPanel(testCase.insertTestStep(config, index));
        }
    }
}
