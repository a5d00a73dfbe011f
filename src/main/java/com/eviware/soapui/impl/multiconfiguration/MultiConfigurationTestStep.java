package com.eviware.soapui.impl.multiconfiguration;

/**
 * A test step whose connection can use one of the project's authorization profiles.
 */
public abstract class MultiConfigurationTestStep {
}
