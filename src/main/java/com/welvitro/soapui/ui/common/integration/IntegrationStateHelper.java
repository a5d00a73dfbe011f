/*
 * Shares one eagerly created instance through getInstance. Its count is fixed at 0, and
 * callForUpdate changes nothing.
 */
package com.welvitro.soapui.ui.common.integration;

/**
 * The number of integrations (source control, API hubs) a new project can come from. This program
 * has none, so the count stays 0.
 */
public class IntegrationStateHelper {
    private static final IntegrationStateHelper INSTANCE = new IntegrationStateHelper();

    public static IntegrationStateHelper getInstance() {
        return INSTANCE;
    }

    public int getIntegrationCount() {
        return 0;
    }

    /**
     * Counts the integrations again; there are none to count.
     */
    public void callForUpdate() {
    }
}
