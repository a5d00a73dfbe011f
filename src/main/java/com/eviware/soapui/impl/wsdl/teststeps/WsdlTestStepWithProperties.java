package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestPropertyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A test step with properties, which expansions such as ${step name#property} read.
 */
public abstract class WsdlTestStepWithProperties extends WsdlTestStep implements TestPropertyHolder {
    private final List<TestProperty> properties = new ArrayList<>();

    protected WsdlTestStepWithProperties(WsdlTestCase testCase, TestStepConfig config, boolean hasEditor,
            boolean forLoadTest) {
        super(testCase, config, hasEditor, forLoadTest);
    }

    protected void addProperty(TestProperty property) {
        properties.add(property);
    }

    @Override
    public List<TestProperty> getPropertyList() {
        return Collections.unmodifiableList(properties);
    }

    /**
     * Tells the step's property change listeners, under the given name, that a setting changed.
     */
    protected void firePropertyValueChanged(String name, String oldValue, String newValue) {
        notifyPropertyChanged(name, oldValue, newValue);
    }
}
