/*
 * Registers the groovy step type; new steps start from the bare config newTestStepConfig gives for
 * the name, without asking the user to choose anything.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

public class GroovyScriptStepFactory extends WsdlTestStepFactory {
    public static final String GROOVY_TYPE = "groovy";

    public GroovyScriptStepFactory() {
        super(GROOVY_TYPE, "Groovy Script", "Runs a Groovy script", "/groovy_script_step.png", 50);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        // hasEditor is not passed on, because this step's constructor takes only the test case,
        // the config and the load-test flag.
        return new WsdlGroovyScriptTestStep(testCase, config, forLoadTest);
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        return newTestStepConfig(name);
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
