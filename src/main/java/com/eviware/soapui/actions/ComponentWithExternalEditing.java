package com.eviware.soapui.actions;

import java.awt.Component;

/**
 * A component whose content can also be edited in a separate window.
 */
public interface ComponentWithExternalEditing {

    /**
     * Builds a new component for the window, editing the same model as the inline one.
     */
    Component buildWindowContent();
}
