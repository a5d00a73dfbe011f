/*
 * A security test model item bound to the test case it belongs to. That case is both its parent in
 * the model and the value getTestCase returns, and TestMonitor matches running security tests to
 * cases through it.
 */
package com.eviware.soapui.security;

import com.eviware.soapui.config.SecurityTestConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class SecurityTest extends AbstractWsdlModelItem<SecurityTestConfig> {
    private final WsdlTestCase testCase;

    public SecurityTest(WsdlTestCase testCase, SecurityTestConfig config) {
        // The test case is passed on as the parent item, and every security test uses the same
        // icon path.
        super(config, testCase, "/security_test.png");
        this.testCase = testCase;
    }

    public WsdlTestCase getTestCase() {
        return testCase;
    }
}
