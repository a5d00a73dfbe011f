/*
 * Builds a test suite from a REST service by giving the shared generator the first request of
 * every method of every resource, a naming function and the REST step config factory.
 */
package com.eviware.soapui.impl.rest.actions.service;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.iface.GenerateTestSuiteNavigatorFlyoutAction;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;

/**
 * Makes a test suite of a REST API: a test case per method with a step sending the method's first
 * request.
 */
public class GenerateRestTestSuiteNavigatorFlyoutAction {

    public WsdlTestSuite generateTestSuite(AbstractRestService service, boolean promptName) {
        // limit(1) keeps only a method's first request, and methods without requests add nothing;
        // each test case is named from the request's operation name and method name joined by a
        // space.
        return GenerateTestSuiteNavigatorFlyoutAction.generateTestSuite(service, promptName, service.getOperationList().stream()
                .flatMap(resource -> resource.getRestMethodList().stream())
                .flatMap(method -> method.getRequestList().stream().limit(1)).toList(),
                request -> request.getOperation().getName() + " " + request.getRestMethod().getName(), RestTestRequestStep::createConfig);
    }
}
