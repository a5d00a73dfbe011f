/*
 * Each constant's name appears verbatim in the debug line that Analytics.trackAction writes for
 * it.
 */
package com.eviware.soapui.analytics;

/**
 * The user actions that {@link Analytics#trackAction} is told of.
 */
public enum ReadyApiActions {
    ASSIGN_AUTHORIZATION_FROM_AUTH_MANAGER,
    REMOVE_VIRT_RESPONSE,
    SELECT_SWAGGER_SERVICE_VIEW,
    SHOW_TUTORIAL_STEP,
    SWAGGER_OAS_IMPORT_VERSION
}
