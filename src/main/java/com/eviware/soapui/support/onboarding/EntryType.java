/*
 * The constant name forms part of every EntryRegistry key, so renaming a constant changes which
 * registrations a step finds.
 */
package com.eviware.soapui.support.onboarding;

/**
 * What a tour step does with its id: the kind of registered component it highlights, or the work
 * it does.
 */
public enum EntryType {
    STARTUP,
    INTRO,
    MODULE,
    ACTION,
    PANEL,
    PANEL_OPENER,
    INSPECTOR,
    DIALOG,
    OK_DIALOG,
    CLOSE_DIALOG,
    CLOSE_INSPECTORS,
    RUN,
    R_CLICK,
    DROPDOWN_CLICK,
    SELECTED_AREA
}
