package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.GraphQLRequestConfig;
import com.eviware.soapui.config.GraphQLRequestStepConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.UISupport;

import org.apache.xmlbeans.XmlObject;

/**
 * Sends its copy of a GraphQL request of the project, found by API name, root type and field. A
 * run with a response is OK when the step's assertions hold; one whose request cannot be sent
 * fails. Its properties are the request's endpoint and operation document.
 */
public class GraphQLTestRequestStep extends AbstractRequestTestStep<GraphQLTestRequest> {
    public static final String TYPE = "graphqltestrequest";

    private GraphQLRequestStepConfig stepConfig;
    private final GraphQLTestRequest testRequest;

    public GraphQLTestRequestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, forLoadTest);
        XmlObject xmlConfig = config.getConfig() != null ? config.getConfig() : config.addNewConfig();
        stepConfig = (GraphQLRequestStepConfig) xmlConfig.changeType(GraphQLRequestStepConfig.type);
        GraphQLRequestConfig requestConfig = stepConfig.getRequest() != null ? stepConfig.getRequest() : stepConfig.addNewRequest();
        testRequest = new GraphQLTestRequest(findOperation(), requestConfig, this);
        addRequestProperties(testRequest);
        setIcon(UISupport.createImageIcon("/gql-request.svg"));
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    /**
     * The config of a step that sends a copy of the request.
     */
    public static TestStepConfig createConfig(GraphQLRequest request, String name) {
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType(TYPE);
        config.setName(name);
        GraphQLRequestStepConfig stepConfig = (GraphQLRequestStepConfig) config.addNewConfig().changeType(GraphQLRequestStepConfig.type);
        GraphQLOperation operation = request.getOperation();
        stepConfig.setService(operation.getInterface().getName());
        stepConfig.setOperationType(operation.getType());
        stepConfig.setOperation(operation.getName());
        GraphQLRequestConfig copy = stepConfig.addNewRequest();
        copy.set(request.getConfig());
        inheritFromService(copy);
        return config;
    }

    private GraphQLOperation findOperation() {
        if (getTestCase().getProject().getInterfaceByName(String.valueOf(stepConfig.getService())) instanceof GraphQLService service) {
            GraphQLOperationGroup group = service.getOperationGroup(String.valueOf(stepConfig.getOperationType()));
            return group == null ? null : group.getOperationList().stream()
                    .filter(operation -> operation.getName().equals(stepConfig.getOperation())).findFirst().orElse(null);
        }
        return null;
    }

    @Override
    public GraphQLTestRequest getTestRequest() {
        return testRequest;
    }

    @Override
    public void resetConfigOnMove(TestStepConfig config) {
        super.resetConfigOnMove(config);
        stepConfig = (GraphQLRequestStepConfig) config.getConfig().changeType(GraphQLRequestStepConfig.type);
        testRequest.setConfig(stepConfig.getRequest());
        initAssertions(stepConfig.getAssertionList(), stepConfig::addNewAssertion);
    }

    @Override
    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        return WsdlTestStepResult.submit(this, testRequest, testRunContext, testRequest.getOperation() != null ? null
                : "The GraphQL operation [" + stepConfig.getService() + " " + stepConfig.getOperation() + "] is missing");
    }
}
