package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.GraphQLRequestConfig;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

/**
 * The request of a GraphQL request step, a copy of an API request kept in the step.
 */
public class GraphQLTestRequest extends GraphQLRequest implements HttpTestRequestInterface<GraphQLRequestConfig> {
    private final GraphQLTestRequestStep testStep;

    public GraphQLTestRequest(GraphQLOperation operation, GraphQLRequestConfig config, GraphQLTestRequestStep testStep) {
        super(operation, config, testStep);
        this.testStep = testStep;
    }

    @Override
    public GraphQLTestRequestStep getTestStep() {
        return testStep;
    }

    @Override
    public WsdlTestCase getTestCase() {
        return testStep.getTestCase();
    }

    /**
     * Open to the step, which moves the request onto its new config element.
     */
    @Override
    protected void setConfig(GraphQLRequestConfig config) {
        super.setConfig(config);
    }
}
