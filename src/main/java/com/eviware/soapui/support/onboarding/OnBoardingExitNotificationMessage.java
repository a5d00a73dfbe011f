package com.eviware.soapui.support.onboarding;

/**
 * Posted on the event bus when a tour has ended.
 */
public class OnBoardingExitNotificationMessage {
}
