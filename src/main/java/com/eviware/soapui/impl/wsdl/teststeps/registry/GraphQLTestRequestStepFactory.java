/*
 * Registers the GraphQL request step type. A new step copies a request chosen from all GraphQL
 * services of the project, and a saved one is rebuilt from its config.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.GraphQLTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;

import java.util.List;

public class GraphQLTestRequestStepFactory extends WsdlTestStepFactory {

    public GraphQLTestRequestStepFactory() {
        super(GraphQLTestRequestStep.TYPE, "GraphQL Request", "Sends a GraphQL request of the project", "/gql-request.svg", 12);
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        return new GraphQLTestRequestStep(testCase, config, forLoadTest);
    }

    /**
     * Asks which GraphQL request of the project the step copies; null when there is none or the
     * user cancels.
     */
    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // Gathers every request of every operation of every GraphQL service, in service, operation
        // and request order; other interface types are skipped.
        List<GraphQLRequest> requests = testCase.getProject().getInterfaceList().stream()
                .filter(GraphQLService.class::isInstance)
                .flatMap(service -> ((GraphQLService) service).getOperationList().stream())
                .flatMap(operation -> operation.getRequestList().stream()).toList();
        // Each request is listed by service, operation and request name, such as Shop products -
        // default; the chosen request and the step name go to createConfig.
        return pickRequest("GraphQL", requests, request -> request.getOperation().getInterface().getName() + " "
                + request.getOperation().getName() + " - " + request.getName(), GraphQLTestRequestStep::createConfig, name);
    }

    @Override
    public boolean canCreate() {
        return true;
    }
}
