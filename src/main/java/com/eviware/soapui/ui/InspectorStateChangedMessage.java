package com.eviware.soapui.ui;

/**
 * Posted on the event bus when the header of an inspector entry is clicked, with the state it had
 * before the click.
 */
public record InspectorStateChangedMessage(InspectorEntry inspectorEntry, boolean expanded) {
}
