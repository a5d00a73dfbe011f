package com.eviware.soapui.settings;

public interface WebhookSettings {
    String WEBHOOK_TIMEOUT = "WebhookSettings@webhook-timeout";
}
