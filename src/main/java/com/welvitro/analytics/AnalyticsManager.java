/*
 * Receives analytics events and writes each one to the debug log through its toString form;
 * nothing else is done with them.
 */
package com.welvitro.analytics;

import com.welvitro.analytics.api.AnalyticsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics only logs the events it is given.
 */
public class AnalyticsManager {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsManager.class);

    public void trackEvent(AnalyticsEvent event) {
        log.debug("Analytics event: {}", event);
    }
}
