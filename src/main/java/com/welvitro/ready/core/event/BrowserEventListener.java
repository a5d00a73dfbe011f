/*
 * Callback interface for messages that a browser passes back to the program.
 */
package com.welvitro.ready.core.event;

/**
 * Told what a browser sends back, such as the URL a login returned to; returns whether it was
 * taken.
 */
public interface BrowserEventListener {
    boolean onNotification(String notification);
}
