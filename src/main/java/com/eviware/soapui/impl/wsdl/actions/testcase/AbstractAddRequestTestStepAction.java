package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.ModelItemAction;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.event.ActionEvent;
import java.util.function.BiFunction;

import javax.swing.AbstractAction;

/**
 * Adds a request step, a copy of an API request, to a test case, or after a step when the target
 * is a step. Without a given request the step type's factory lets the user pick one of the
 * project's.
 */
public abstract class AbstractAddRequestTestStepAction<R> extends AbstractAction implements ModelItemAction<ModelItem> {
    private final ModelItem target;
    private final R request;
    private final String type;
    private final BiFunction<R, String, TestStepConfig> createConfig;

    protected AbstractAddRequestTestStepAction(String name, String description, ModelItem target, R request, String type,
            BiFunction<R, String, TestStepConfig> createConfig) {
        super(name);
        putValue(SHORT_DESCRIPTION, description);
        this.target = target;
        this.request = request;
        this.type = type;
        this.createConfig = createConfig;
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
        String name = ModelItemNames.prompt("Specify name of the step", getName(), ModelItemNames.createName(
                WsdlTestStepRegistry.getInstance().getFactory(type).getTestStepName(), testCase.getTestStepList()));
        if (name == null) {
            return;
        }
        TestStepConfig config = request != null ? createConfig.apply(request, name)
                : WsdlTestStepRegistry.getInstance().getFactory(type).createNewTestStep(testCase, name);
        if (config != null) {
            int index = target instanceof WsdlTestStep step ? testCase.getTestStepList().indexOf(step) + 1
                    : testCase.getTestStepList().size();
            ApplicationEnvironment.getDesktop().showDesktopPanel(testCase.insertTestStep(config, index));
        }
    }
}
