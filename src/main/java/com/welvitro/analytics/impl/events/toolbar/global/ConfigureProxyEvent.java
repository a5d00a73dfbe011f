package com.welvitro.analytics.impl.events.toolbar.global;

import com.welvitro.analytics.api.AnalyticsEvent;

/**
 * Analytics event record carrying whether the proxy is enabled, as a boolean.
 */
public record ConfigureProxyEvent(boolean proxyEnabled) implements AnalyticsEvent {
}
