package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.List;

/**
 * A concrete multi-configuration step for tests, keeping its profile in a field. Its factory is
 * registered while a test needs it and removed after.
 */
public class AuthTestStep extends MultiConfigurationTestStep {
    private static final String TYPE = "authTestStep";
    private static final WsdlTestStepFactory FACTORY = new WsdlTestStepFactory(TYPE, "Auth", "", null, 1000) {
        @Override
        public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
            return new AuthTestStep(testCase, config);
        }

        @Override
        public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
            TestStepConfig config = TestStepConfig.Factory.newInstance();
            config.setType(TYPE);
            config.setName(name);
            return config;
        }

        @Override
        public boolean canCreate() {
            return false;
        }
    };
    private String profile;

    AuthTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, false);
    }

    public static AuthTestStep add(WsdlTestCase testCase, String name, String profile) {
        if (WsdlTestStepRegistry.getInstance().getFactory(TYPE) == null) {
            WsdlTestStepRegistry.getInstance().addFactory(FACTORY);
        }
        AuthTestStep step = (AuthTestStep) testCase.addTestStep(FACTORY.createNewTestStep(testCase, name));
        step.setAuthProfile(profile);
        return step;
    }

    @SuppressWarnings("unchecked")
    public static void unregister() throws ReflectiveOperationException {
        var field = WsdlTestStepRegistry.class.getDeclaredField("factories");
        field.setAccessible(true);
        ((List<WsdlTestStepFactory>) field.get(WsdlTestStepRegistry.getInstance())).remove(FACTORY);
    }

    @Override
    public String getAuthProfile() {
        return profile;
    }

    @Override
    public void setAuthProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public Interface getInterface() {
        return null;
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        return null;
    }
}
