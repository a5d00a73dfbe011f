/*
 * Keys of the user-interface settings, in the "interface@name" form.
 */
package com.eviware.soapui.settings;

public interface UISettings {
    String SHOW_STEP_ASSERTIONS_HINT = "UISettings@show-step-assertions-hint";
    String STARTUP_TOUR_OFFERED = "UISettings@startup-tour-offered";
}
