/*
 * Abstract base for test steps that hold an authorization profile and report the service they
 * connect to.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.iface.Interface;

/**
 * A test step whose connection can use one of the project's authorization profiles.
 */
public abstract class MultiConfigurationTestStep extends WsdlTestStep implements AuthProfileHolder {

    protected MultiConfigurationTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        // Every subclass passes the same fixed true as the base constructor's third argument; only
        // forLoadTest varies.
        super(testCase, config, true, forLoadTest);
    }

    /**
     * The service the step connects to, whose profile "Inherit From Service" takes; null when none.
     */
    public abstract Interface getInterface();
}
