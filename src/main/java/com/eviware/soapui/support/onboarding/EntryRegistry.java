/*
 * Lets tour code find a component that the UI registers, possibly later. Entries sit in a
 * concurrent map keyed by type and trimmed id, and waitForEntry polls it every 100 ms for up to 3
 * s.
 */
package com.eviware.soapui.support.onboarding;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The components the tour steps point at, kept by type and id. Only ids that a registered guide
 * uses are kept; a later registration of an id replaces the earlier one.
 */
public final class EntryRegistry {
    private static final long WAIT_MILLIS = 3000;
    private static final long POLL_MILLIS = 100;
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private EntryRegistry() {
    }

    public static void register(EntryType type, String id, Component component) {
        if (OnBoarding.checkId(id)) {
            // The key is the type name, a space, then the trimmed id: PANEL with " nav " gives
            // "PANEL nav". waitForEntry builds the same form, so the two must change together.
            ENTRIES.put(type + " " + id.trim(), new Entry(component));
        }
    }

    /**
     * Waits a few seconds for the entry to be registered; null when it is not.
     */
    public static Entry waitForEntry(EntryType type, String id, String params) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        Entry entry;
        while ((entry = ENTRIES.get(type + " " + id.trim())) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers can still see it, and the wait ends at
                // once with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return entry;
    }

    public static Component waitForComponent(EntryType type, String id, String params) {
        Entry entry = waitForEntry(type, id, params);
        return entry == null ? null : entry.getComponent();
    }
}
