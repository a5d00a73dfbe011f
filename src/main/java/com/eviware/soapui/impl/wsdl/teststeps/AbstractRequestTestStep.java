package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.SamplerTestStep;

/**
 * A step that sends its copy of an API request. The step's authorization profile is its request's;
 * Inherit From Service takes that of the request's API.
 */
public abstract class AbstractRequestTestStep<R extends TestRequest & AuthProfileHolder> extends WsdlTestStepWithProperties
        implements SamplerTestStep, AuthProfileHolder {

    protected AbstractRequestTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
    }

    @Override
    public abstract R getTestRequest();

    /**
     * Makes a copied request that inherited its profile from its parent inherit it from its API,
     * which a step's request has in place of that parent.
     */
    protected static void inheritFromService(AbstractRequestConfig copy) {
        if (AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString().equals(AuthProfileHolder.profileOf(copy.getEnvironmentSpec()))) {
            copy.getEnvironmentSpec().setAuthProfile(AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString());
        }
    }

    @Override
    public String getAuthProfile() {
        return getTestRequest().getAuthProfile();
    }

    @Override
    public void setAuthProfile(String profile) {
        getTestRequest().setAuthProfile(profile);
    }

    @Override
    public boolean areBuiltInProfilesSupported() {
        return getTestRequest().areBuiltInProfilesSupported();
    }

    @Override
    public boolean isAuthProfileSupported(String profile) {
        return getTestRequest().isAuthProfileSupported(profile);
    }
}
