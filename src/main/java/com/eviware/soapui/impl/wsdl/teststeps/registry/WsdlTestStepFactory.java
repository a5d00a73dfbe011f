/*
 * Base for the per-type step factories: a subclass passes its type key, display name, icon path
 * and sort order to the constructor, then implements building a step from a stored config and
 * creating a config for a new step. newTestStepConfig writes the type key into fresh configs.
 * pickRequest gives request-based subclasses a shared prompt for choosing the request to copy. The
 * getters hand the fixed values to WsdlTestStepRegistry, which sorts by getOrder and looks
 * factories up by getType.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.support.UISupport;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Builds the steps of one type: from a stored config when a project loads, and as a new config
 * when the user adds a step.
 */
public abstract class WsdlTestStepFactory {
    /**
     * Key written into every config this factory creates and matched by
     * WsdlTestStepRegistry.getFactory.
     */
    private final String type;
    private final String name;
    private final String iconPath;
    private final int order;

    /**
     * @param order the place of the type among the registered ones, lowest first
     */
    protected WsdlTestStepFactory(String type, String name, String description, String iconPath, int order) {
        this.type = type;
        this.name = name;
        this.iconPath = iconPath;
        this.order = order;
    }

    public abstract WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest);

    /**
     * Returns null when the user cancels.
     */
    public abstract TestStepConfig createNewTestStep(WsdlTestCase testCase, String name);

    public abstract boolean canCreate();

    /**
     * The config of a new step of this type.
     */
    protected TestStepConfig newTestStepConfig(String name) {
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        // Setting the type here keeps the config findable, since a config whose type equals
        // getType leads the registry back to this factory.
        config.setType(type);
        config.setName(name);
        return config;
    }

    /**
     * Asks which of the requests a new request step copies; null when there is none or the user
     * cancels.
     */
    protected <R> TestStepConfig pickRequest(String kind, List<R> requests, Function<R, String> label,
            BiFunction<R, String, TestStepConfig> createConfig, String name) {
        // With no requests the user sees an error instead of an empty prompt.
        if (requests.isEmpty()) {
            UISupport.showErrorMessage("The project has no " + kind + " requests; import an API first.");
            return null;
        }
        // Choices are built in the order of requests, so an index into choices is also an index
        // into requests; each pairs its request with the label that the prompt shows through
        // toString.
        List<Choice<R>> choices = requests.stream().map(request -> new Choice<>(request, label.apply(request))).toList();
        Object choice = UISupport.prompt("Select the " + kind + " request to send", "New " + kind + " Request Step", choices.toArray());
        // Anything but a Choice, such as the null of a cancelled prompt, yields null.
        return choice instanceof Choice<?> picked ? createConfig.apply(requests.get(choices.indexOf(picked)), name) : null;
    }

    private record Choice<R>(R request, String label) {
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Every test case accepts this type unless a subclass overrides this method.
     */
    public boolean canAddTestStepToTestCase(WsdlTestCase testCase) {
        return true;
    }

    public String getType() {
        return type;
    }

    public String getTestStepName() {
        return name;
    }

    public String getTestStepIconPath() {
        return iconPath;
    }

    public int getOrder() {
        return order;
    }
}
