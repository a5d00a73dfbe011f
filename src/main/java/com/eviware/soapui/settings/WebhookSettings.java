/*
 * Keys of the webhook settings, a timeout and a port, in the "interface@name" form.
 */
package com.eviware.soapui.settings;

public interface WebhookSettings {
    String WEBHOOK_TIMEOUT = "WebhookSettings@webhook-timeout";
    /**
     * The port WebhookServer listens on.
     */
    String WEBHOOK_PORT = "WebhookSettings@webhook-port";
}
