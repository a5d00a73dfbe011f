/*
 * Works both as a Swing action and as a model item action: actionPerformed forwards to perform
 * with the target fixed at construction, while perform can be given another target. Subclasses
 * supply three things. The step type picks the factory and the icon. One function turns a request
 * and a name into a step config. The other lists the project's operations. perform splits on the
 * target: suites and the functional item go through addToNewTestCase, and anything else is treated
 * as a test case or a step in one.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.support.ModelItemNames;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.ModelItemAction;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.AbstractAction;

/**
 * Adds a request step, a copy of an API request, to a test case, or after a step when the target
 * is a step. Without a given request the step type's factory lets the user pick one of the
 * project's. On a test suite, or on the functional item, the user picks an API operation instead,
 * and a step sending its first request lands in a new test case (of a new suite for the functional
 * item).
 */
public abstract class AbstractAddRequestTestStepAction<R> extends AbstractAction implements ModelItemAction<ModelItem> {
    /**
     * The item the action was built for; only actionPerformed uses it.
     */
    private final ModelItem target;
    /**
     * Optional; when null, perform asks the step type's factory for a new config instead of
     * copying a request.
     */
    private final R request;
    /**
     * Test step type id, looked up in WsdlTestStepRegistry for the icon, the step name and the
     * factory.
     */
    private final String type;
    private final BiFunction<R, String, TestStepConfig> createConfig;
    private final Function<WsdlProject, Map<String, R>> operations;

    /**
     * @param operations the first request of each API operation of the project, by a label of the operation
     */
    protected AbstractAddRequestTestStepAction(String name, String description, ModelItem target, R request, String type,
            BiFunction<R, String, TestStepConfig> createConfig, Function<WsdlProject, Map<String, R>> operations) {
        // The factory for type must be registered before construction, since its icon path is read
        // here.
        super(name, UISupport.createSVGIconWithManagerOrDefault(WsdlTestStepRegistry.getInstance().getFactory(type).getTestStepIconPath()));
        putValue(SHORT_DESCRIPTION, description);
        this.target = target;
        this.request = request;
        this.type = type;
        this.createConfig = createConfig;
        this.operations = operations;
    }

    @Override
    public String getId() {
        // The id is the concrete subclass name, so each subclass gets its own id.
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
        if (target instanceof WsdlTestSuite || target instanceof FunctionalModelItem) {
            addToNewTestCase(target);
            return;
        }
        // Any target other than a suite, the functional item or a step is cast to WsdlTestCase, so
        // other types fail here with a ClassCastException.
        WsdlTestCase testCase = target instanceof WsdlTestStep step ? step.getTestCase() : (WsdlTestCase) target;
        WsdlTestStepFactory factory = WsdlTestStepRegistry.getInstance().getFactory(type);
        // The default is the factory's step name numbered past the existing steps, e.g. "<step
        // name> 2" when "<step name> 1" exists.
        String name = ModelItemNames.prompt("Specify name of the step", getName(), ModelItemNames.createName(
                factory.getTestStepName(), testCase.getTestStepList()));
        if (name == null) {
            return;
        }
        // The factory may return null; then nothing is inserted and no panel opens.
        TestStepConfig config = request != null ? createConfig.apply(request, name) : factory.createNewTestStep(testCase, name);
        if (config != null) {
            // After a step target the new step goes right behind it, so a step at index 2 gives
            // index 3; a test case target appends at the end.
            int index = target instanceof WsdlTestStep step ? testCase.getTestStepList().indexOf(step) + 1
                    : testCase.getTestStepList().size();
            ApplicationEnvironment.getDesktop().showDesktopPanel(testCase.insertTestStep(config, index));
        }
    }

    private void addToNewTestCase(ModelItem target) {
        // Only the project is needed here, to list its operations and, for the functional item, to
        // add a suite.
        WsdlProject project = target instanceof WsdlTestSuite suite ? suite.getProject() : ((FunctionalModelItem) target).getProject();
        Map<String, R> choices = operations.apply(project);
        // An empty map means the project has no API operation; the error names the step type and
        // nothing is created.
        if (choices.isEmpty()) {
            UISupport.showErrorMessage("The project has no API to make a " + WsdlTestStepRegistry.getInstance().getFactory(type)
                    .getTestStepName() + " step of; import one first.");
            return;
        }
        // The choices are the map's keys; null means cancelled, before any suite or test case is
        // made.
        Object choice = UISupport.prompt("Select the operation the step calls", getName(), choices.keySet().toArray());
        if (choice == null) {
            return;
        }
        // A suite target receives the new test case; for the functional item a new suite named
        // like "TestSuite 2" is added first.
        WsdlTestSuite testSuite = target instanceof WsdlTestSuite suite ? suite
                : project.addNewTestSuite(ModelItemNames.createName("TestSuite", project.getTestSuiteList()));
        WsdlTestCase testCase = testSuite.addNewTestCase(ModelItemNames.createName("TestCase", testSuite.getTestCaseList()));
        // The step is named after the chosen label and appended with addTestStep, copying the
        // request stored under that label.
        ApplicationEnvironment.getDesktop().showDesktopPanel(testCase.addTestStep(createConfig.apply(choices.get(choice), choice.toString())));
    }
}
