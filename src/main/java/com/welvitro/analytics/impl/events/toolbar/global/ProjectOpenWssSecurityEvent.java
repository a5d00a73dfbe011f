package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.api.AnalyticsEvent;

/**
 * Analytics event record without fields, told apart from others only by its type.
 */
public record ProjectOpenWssSecurityEvent() implements AnalyticsEvent {
}
