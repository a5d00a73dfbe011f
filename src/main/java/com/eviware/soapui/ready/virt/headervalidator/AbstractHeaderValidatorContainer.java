package com.eviware.soapui.ready.virt.headervalidator;

/**
 * The header checks a virtual service applies to the requests it receives.
 */
public abstract class AbstractHeaderValidatorContainer {
}
