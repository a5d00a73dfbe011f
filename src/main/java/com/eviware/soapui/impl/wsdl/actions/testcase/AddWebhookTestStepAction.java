/*
 * A menu action appending a step of WebhookTestStepFactory's type to the test case after the user
 * names it.
 */
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.impl.wsdl.teststeps.registry.WebhookTestStepFactory;

public class AddWebhookTestStepAction extends AbstractAddTestStepAction {

    public AddWebhookTestStepAction() {
        super(WebhookTestStepFactory.WEBHOOK_TYPE, "New Webhook Step", "Adds a step waiting for a webhook call to this test case");
    }
}
