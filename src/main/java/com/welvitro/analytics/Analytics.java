/*
 * Static holder that gives every caller the same AnalyticsManager, which is created when the class
 * loads.
 */
package com.welvitro.analytics;

public final class Analytics {
    private static final AnalyticsManager ANALYTICS_MANAGER = new AnalyticsManager();

    private Analytics() {
    }

    public static AnalyticsManager getAnalyticsManager() {
        return ANALYTICS_MANAGER;
    }
}
