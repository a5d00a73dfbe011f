package com.eviware.soapui.support.onboarding;

/**
 * Thrown while the tour runs to stop the dispatch of an input event; EventInterruptionExceptionSkipper
 * swallows it.
 */
public class InterruptEventRuntimeException extends RuntimeException {
}
