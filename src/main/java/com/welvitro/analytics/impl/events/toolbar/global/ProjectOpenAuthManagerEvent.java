package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.api.AnalyticsEvent;

/**
 * Analytics event record with no components; all instances are interchangeable.
 */
public record ProjectOpenAuthManagerEvent() implements AnalyticsEvent {
}
