/*
 * Replaces the system event queue for the length of the tour, so a listener can cancel an event by
 * throwing InterruptEventRuntimeException. Install and uninstall are synchronized on the class and
 * do nothing when repeated: a second install pushes nothing, and uninstall pops only the queue it
 * pushed.
 */
package com.eviware.soapui.support.onboarding;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * An event queue, pushed while the tour runs, that ends the dispatch of an event interrupted by
 * InterruptEventRuntimeException without reporting it.
 */
public class EventInterruptionExceptionSkipper extends EventQueue {
    private static EventInterruptionExceptionSkipper installed;

    public static synchronized void install() {
        if (installed == null) {
            installed = new EventInterruptionExceptionSkipper();
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(installed);
        }
    }

    public static synchronized void uninstall() {
        if (installed != null) {
            // pop hands any pending events back to the queue beneath this one.
            installed.pop();
            installed = null;
        }
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        try {
            // Any other exception propagates as usual.
            super.dispatchEvent(event);
        } catch (InterruptEventRuntimeException e) {
            // the event is dropped
        }
    }
}
