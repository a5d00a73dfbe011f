/*
 * An inspector that can also offer a trial, reporting whether one is allowed and the task that
 * starts it.
 */
package com.eviware.soapui.support.components;

public interface LicensedInspector extends Inspector {
    Runnable getStartTrialTask();

    boolean isTrialAllowed();
}
