/*
 * Single callback that receives the InspectorEntry whose state changed.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.ui.InspectorEntry;

/**
 * Told when an inspector entry expands or collapses.
 */
public interface ExpandableInspectorListener {

    void stateUpdated(InspectorEntry inspectorEntry);
}
