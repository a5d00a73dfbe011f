/*
 * Generates a test suite for a GraphQL service through the shared generateTestSuite helper. It
 * passes the helper the requests, a test case name for each request and GraphQLTestRequestStep's
 * config factory.
 */
package com.eviware.soapui.impl.graphql.actions.service;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.wsdl.actions.iface.GenerateTestSuiteNavigatorFlyoutAction;
import com.eviware.soapui.impl.wsdl.teststeps.GraphQLTestRequestStep;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Makes a test suite of a GraphQL API: a test case per operation with a step sending the
 * operation's first request.
 */
public class GenerateGraphQLTestSuiteNavigatorFlyoutAction extends AbstractSoapUIAction<GraphQLService> {

    public GenerateGraphQLTestSuiteNavigatorFlyoutAction() {
        super("Generate Test Suite", "Makes a test suite with a test case per operation of this GraphQL API");
    }

    @Override
    public void perform(GraphQLService service, Object param) {
        // limit(1) takes at most the first request of each operation, so an operation without
        // requests adds nothing. Each test case is named after its request's operation.
        GenerateTestSuiteNavigatorFlyoutAction.generateTestSuite(service, true, service.getOperationList().stream()
                .flatMap(operation -> operation.getRequestList().stream().limit(1)).toList(), request -> request.getOperation().getName(),
                GraphQLTestRequestStep::createConfig);
    }
}
