package com.welvitro.analytics.impl.events.toolbar;

import com.welvitro.analytics.api.AnalyticsEvent;

/**
 * Analytics event record with no fields; it is logged by its type alone.
 */
public record ApiOpenWssSecurityEvent() implements AnalyticsEvent {
}
