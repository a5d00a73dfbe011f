/*
 * Registers the webhook step type, stored in configs as WebHookTestStep; new steps start from the
 * bare config for the given name and need no choice from the user.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WebhookTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

public class WebhookTestStepFactory extends WsdlTestStepFactory {
    public static final String WEBHOOK_TYPE = "WebHookTestStep";

    public WebhookTestStepFactory() {
        super(WEBHOOK_TYPE, "Webhook", "Waits for a call to a path of the webhook server", WebhookTestStep.ICON_NAME, 70);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        return new WebhookTestStep(testCase, config, forLoadTest);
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
