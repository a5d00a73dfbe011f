/*
 * Answers whether a licence is valid and whether a trial can start.
 */
package com.welvitro.ready.ui.style.disabled;

public interface LicenseValidator {

    boolean isValid();

    boolean isTrialAvailable();
}
