/*
 * Marker interface with no methods, for values passed to AnalyticsManager.trackEvent.
 */
package com.welvitro.analytics.api;

public interface AnalyticsEvent {
}
