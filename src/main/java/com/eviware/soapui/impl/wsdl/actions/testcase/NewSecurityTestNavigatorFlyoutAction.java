package com.eviware.soapui.impl.wsdl.actions.testcase;

/**
 * The test case flyout's Security Test: New Security Test under its own id.
 */
public class NewSecurityTestNavigatorFlyoutAction extends AddNewSecurityTestAction {
}
