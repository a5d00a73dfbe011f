package com.welvitro.analytics.impl.events.navigator.menu.flyout;

import com.welvitro.analytics.api.AnalyticsEvent;

/**
 * Analytics event record with no components, so all of its instances are equal.
 */
public record SoapUIAddSecurityTestEvent() implements AnalyticsEvent {
}
