/*
 * Puts the webhook step's settings form inside the run panel. The path field is bound to the step.
 * The server address and the timeout are read from the application settings once, when the panel
 * is built, and are shown as plain labels that do not follow later changes.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.wsdl.support.WebhookServer;
import com.eviware.soapui.impl.wsdl.teststeps.WebhookTestStep;
import com.eviware.soapui.settings.WebhookSettings;
import com.eviware.soapui.support.components.SimpleForm;
import com.welvitro.ready.core.ApplicationEnvironment;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Editor of a webhook step: the path it waits for, and the address the webhook server takes calls
 * on. Run waits for a call until the timeout; Stop cancels the wait.
 */
public class WebhookTestStepPanel extends TestStepRunPanel {

    public WebhookTestStepPanel(WebhookTestStep testStep) {
        super(testStep);
        SimpleForm form = new SimpleForm();
        // Each edit is written to the step's path at once through bind.
        bind(form.appendTextField("Path", "The path and query of the expected call, such as /orders?id=1"),
                testStep::getPath, testStep::setPath);
        // The port is read as a long, falling back to WebhookServer.DEFAULT_PORT when it is not
        // set.
        form.append("Webhook Server", new JLabel("http://localhost:" + ApplicationEnvironment.getSettings()
                .getLong(WebhookSettings.WEBHOOK_PORT, WebhookServer.DEFAULT_PORT)));
        // The timeout is shown as stored with " s" appended, for example "10 s" when the setting
        // is absent.
        form.append("Timeout", new JLabel(ApplicationEnvironment.getSettings()
                .getString(WebhookSettings.WEBHOOK_TIMEOUT, "10") + " s"));
        setContent(new JScrollPane(form.getPanel()));
    }
}
