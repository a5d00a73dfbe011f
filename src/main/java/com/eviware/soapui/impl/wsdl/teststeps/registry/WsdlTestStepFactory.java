package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

/**
 * Builds the steps of one type: from a stored config when a project loads, and as a new config
 * when the user adds a step.
 */
public abstract class WsdlTestStepFactory {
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
        config.setType(type);
        config.setName(name);
        return config;
    }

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
