/*
 * Wraps a request of type R and forwards the authorization-profile questions and the required
 * interface to it, so the step keeps no profile of its own. Assertions live in an
 * AssertionsSupport created by initAssertions. Every assertion method goes through that object, so
 * a subclass must call initAssertions in its constructor before any of those methods is used.
 */
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.AbstractRequestConfig;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.support.TestStepBeanProperty;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.SamplerTestStep;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/**
 * A step that sends its copy of an API request. The step's authorization profile is its request's;
 * Inherit From Service takes that of the request's API. Its assertions check each response of a run.
 */
public abstract class AbstractRequestTestStep<R extends TestRequest & AuthProfileHolder> extends WsdlTestStepWithProperties
        implements SamplerTestStep, AuthProfileHolder, Assertable {
    private AssertionsSupport assertionsSupport;

    protected AbstractRequestTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, true, forLoadTest);
    }

    @Override
    public abstract R getTestRequest();

    /**
     * Makes the request's endpoint and body the step's Endpoint and Request properties.
     */
    protected void addRequestProperties(R request) {
        // Both properties are bound by bean property name, endpoint and requestContent, on the
        // request object itself.
        addProperty(new TestStepBeanProperty("Endpoint", false, request, "endpoint", this));
        addProperty(new TestStepBeanProperty("Request", false, request, "requestContent", this));
    }

    /**
     * Makes a copied request that inherited its profile from its parent inherit it from its API,
     * which a step's request has in place of that parent.
     */
    protected static void inheritFromService(AbstractRequestConfig copy) {
        // Only the inherit-from-parent profile is rewritten; any other profile, or none, is left
        // as copied.
        if (AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString().equals(AuthProfileHolder.profileOf(copy.getEnvironmentSpec()))) {
            copy.getEnvironmentSpec().setAuthProfile(AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString());
        }
    }

    @Override
    public String getAuthProfile() {
        // Profile reads and writes go straight to the request.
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

    @Override
    public Collection<Interface> getRequiredInterfaces() {
        Operation operation = getTestRequest().getOperation();
        // A request without an operation requires no interface.
        return operation == null ? List.of() : List.of(operation.getInterface());
    }

    /**
     * Called by the step's constructor with the assertion elements of its config.
     */
    protected void initAssertions(List<TestAssertionConfig> configs, Supplier<TestAssertionConfig> newConfig) {
        assertionsSupport = new AssertionsSupport(this, configs, newConfig);
    }

    /**
     * Checks the response with the step's assertions; returns the errors found.
     */
    public List<String> assertResponse(Response response, SubmitContext context) {
        // The request and the response are paired into one exchange for the assertions.
        List<String> errors = assertionsSupport.assertResponse(new MessageExchange(getTestRequest(), response), context);
        // The status change is announced after every check, with no old value.
        notifyPropertyChanged(STATUS_PROPERTY, null, getAssertionStatus());
        return errors;
    }

    @Override
    public AssertionStatus getAssertionStatus() {
        return assertionsSupport.getAssertionStatus();
    }

    @Override
    public List<WsdlMessageAssertion> getAssertionList() {
        return assertionsSupport.getAssertionList();
    }

    @Override
    public WsdlMessageAssertion addAssertion(String type) {
        return assertionsSupport.addAssertion(type);
    }

    @Override
    public void removeAssertion(WsdlMessageAssertion assertion) {
        assertionsSupport.removeAssertion(assertion);
    }
}
