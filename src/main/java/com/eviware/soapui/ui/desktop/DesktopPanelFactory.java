/*
 * Holds a registry from model item classes to panel builders, filled by the static block and open
 * to further register calls. createDesktopPanel walks from the item's class up through its
 * superclasses and uses the first builder found, so a more specific registration overrides a
 * general one for that class and its subclasses. Most entries build a
 * ModelItemOverviewDesktopPanel from the item, an optional tab title and panel, and the title and
 * supplier of the child list it shows; the others use dedicated panel classes.
 */
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.asyncapi.AsyncApiChannel;
import com.eviware.soapui.impl.asyncapi.AsyncApiService;
import com.eviware.soapui.impl.rpc.XmlRpcMethod;
import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.panels.request.GraphQLRequestDesktopPanel;
import com.eviware.soapui.impl.graphql.panels.service.GraphQLServiceDesktopPanel;
import com.eviware.soapui.impl.grpc.GrpcMethod;
import com.eviware.soapui.impl.grpc.GrpcService;
import com.eviware.soapui.impl.grpc.panels.GrpcRequestDesktopPanel;
import com.eviware.soapui.impl.grpc.panels.GrpcServiceDesktopPanel;
import com.eviware.soapui.impl.multiconfiguration.grpc.GrpcRequest;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.rest.panels.mock.RestMockActionDesktopPanel;
import com.eviware.soapui.impl.rest.panels.mock.RestMockResponseDesktopPanel;
import com.eviware.soapui.impl.rest.panels.mock.RestMockServiceDesktopPanel;
import com.eviware.soapui.impl.rest.panels.request.RestRequestDesktopPanel;
import com.eviware.soapui.impl.rest.panels.service.RestServiceExDesktopPanel;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.panels.iface.WsdlInterfaceDesktopPanel;
import com.eviware.soapui.impl.wsdl.panels.mockoperation.WsdlMockResponseDesktopPanel;
import com.eviware.soapui.impl.wsdl.panels.request.WsdlRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.panels.testcase.TestCaseRunPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.FTPTestStepPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.GroovyScriptStepPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.WebhookTestStepPanel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.XmlRpcTestStepPanel;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.GraphQLTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WebhookTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.ui.support.ModelItemOverviewDesktopPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Where the desktop panel of a model item comes from: a builder registered for its class or the
 * nearest superclass.
 */
public final class DesktopPanelFactory {
    /**
     * A ConcurrentHashMap, so register and lookups may run on different threads at the same time.
     */
    private static final Map<Class<?>, Function<ModelItem, DesktopPanel>> builders = new ConcurrentHashMap<>();

    static {
        // Suppliers such as workspace::getProjectList fetch the list when the panel calls them,
        // not when the panel is built.
        register(WorkspaceImpl.class, workspace -> new ModelItemOverviewDesktopPanel<>(workspace, "Projects", workspace::getProjectList));
        register(WsdlProject.class, project -> new ModelItemOverviewDesktopPanel<>(project, "Test Suites",
                project::getTestSuiteList));
        register(WsdlTestSuite.class, testSuite -> new ModelItemOverviewDesktopPanel<>(testSuite, "Test Cases",
                testSuite::getTestCaseList));
        // Test cases get an extra "Run" tab holding a TestCaseRunPanel, which is built together
        // with the overview.
        register(WsdlTestCase.class, testCase -> new ModelItemOverviewDesktopPanel<>(testCase, "Run",
                new TestCaseRunPanel(testCase), "Test Steps", testCase::getTestStepList));
        // A general step panel with no list. A step class with its own entry is matched before
        // this one, since its own class is checked before any superclass.
        register(WsdlTestStep.class, testStep -> new ModelItemOverviewDesktopPanel<>(testStep, null, null));
        register(WsdlGroovyScriptTestStep.class, testStep -> new ModelItemOverviewDesktopPanel<>(testStep, "Script",
                new GroovyScriptStepPanel(testStep), null, null));
        register(FTPTestStep.class, testStep -> new ModelItemOverviewDesktopPanel<>(testStep, "FTP",
                new FTPTestStepPanel(testStep), null, null));
        register(WebhookTestStep.class, testStep -> new ModelItemOverviewDesktopPanel<>(testStep, "Webhook",
                new WebhookTestStepPanel(testStep), null, null));
        register(RestServiceEx.class, RestServiceExDesktopPanel::new);
        // Child resources are listed before the resource's methods, and the combined list is
        // rebuilt on each call of the supplier.
        register(RestResource.class, resource -> new ModelItemOverviewDesktopPanel<>(resource, "Resources and Methods", () -> {
            List<ModelItem> children = new ArrayList<>(resource.getChildResourceList());
            children.addAll(resource.getRestMethodList());
            return children;
        }));
        register(RestMethod.class, method -> new ModelItemOverviewDesktopPanel<>(method, "Requests", method::getRequestList));
        // Requests and request-backed test steps share a panel class. The item shown and the
        // request edited are passed separately, so a step passes itself and its test request.
        register(RestRequest.class, request -> new RestRequestDesktopPanel<>(request, request));
        register(RestTestRequestStep.class, step -> new RestRequestDesktopPanel<>(step, step.getTestRequest()));
        register(WsdlInterface.class, WsdlInterfaceDesktopPanel::new);
        register(WsdlOperation.class, operation -> new ModelItemOverviewDesktopPanel<>(operation, "Requests", operation::getRequestList));
        register(WsdlRequest.class, request -> new WsdlRequestDesktopPanel<>(request, request));
        register(WsdlTestRequestStep.class, step -> new WsdlRequestDesktopPanel<>(step, step.getTestRequest()));
        // A JMS step shows the panel of the request step it wraps: a RestTestRequestStep gets the
        // REST panel, and any other is taken as a WsdlTestRequestStep for the WSDL panel.
        register(JMSTestStep.class, step -> step.getRequestStep() instanceof RestTestRequestStep rest
                ? new RestRequestDesktopPanel<>(step, rest.getTestRequest())
                : new WsdlRequestDesktopPanel<>(step, ((WsdlTestRequestStep) step.getRequestStep()).getTestRequest()));
        register(AsyncApiService.class, service -> new ModelItemOverviewDesktopPanel<>(service, "Channels", service::getOperationList));
        // Leaf items such as channels pass a null title and supplier, which gives an overview with
        // no child list.
        register(AsyncApiChannel.class, channel -> new ModelItemOverviewDesktopPanel<>(channel, null, null));
        register(XmlRpcService.class, service -> new ModelItemOverviewDesktopPanel<>(service, "Methods", service::getOperationList));
        register(XmlRpcMethod.class, method -> new ModelItemOverviewDesktopPanel<>(method, null, null));
        register(XmlRpcTestStepRequest.class, testStep -> new ModelItemOverviewDesktopPanel<>(testStep, "XML-RPC",
                new XmlRpcTestStepPanel(testStep), null, null));
        register(GrpcService.class, GrpcServiceDesktopPanel::new);
        register(GrpcMethod.class, method -> new ModelItemOverviewDesktopPanel<>(method, "Requests", method::getRequestList));
        // Unlike the other request panels, the gRPC one takes only the request.
        register(GrpcRequest.class, request -> new GrpcRequestDesktopPanel(request));
        register(GraphQLService.class, GraphQLServiceDesktopPanel::new);
        register(GraphQLOperationGroup.class, group -> new ModelItemOverviewDesktopPanel<>(group, "Operations", group::getOperationList));
        register(GraphQLOperation.class, operation -> new ModelItemOverviewDesktopPanel<>(operation, "Requests", operation::getRequestList));
        register(GraphQLRequest.class, request -> new GraphQLRequestDesktopPanel<>(request, request));
        register(GraphQLTestRequestStep.class, step -> new GraphQLRequestDesktopPanel<>(step, step.getTestRequest()));
        // The method reference evaluates securityTest.getTestCase() once, when the panel is built;
        // later calls to the supplier list that test case's steps.
        register(SecurityTest.class, securityTest -> new ModelItemOverviewDesktopPanel<>(securityTest, "Test Steps",
                securityTest.getTestCase()::getTestStepList));
        register(RestMockService.class, RestMockServiceDesktopPanel::new);
        register(RestMockAction.class, RestMockActionDesktopPanel::new);
        register(RestMockResponse.class, RestMockResponseDesktopPanel::new);
        register(WsdlMockService.class, RestMockServiceDesktopPanel::new);
        register(WsdlMockOperation.class, operation -> new ModelItemOverviewDesktopPanel<>(operation, "Responses", operation::getMockResponses));
        register(WsdlMockResponse.class, WsdlMockResponseDesktopPanel::new);
    }

    private DesktopPanelFactory() {
    }

    /**
     * A second registration for the same class replaces the first. The cast wrapper lets typed
     * builders share one map, and it cannot fail, since lookups only pass items of the registered
     * class or its subclasses.
     */
    public static <T extends ModelItem> void register(Class<T> type, Function<T, ? extends DesktopPanel> builder) {
        builders.put(type, item -> builder.apply(type.cast(item)));
    }

    /**
     * Null for an item whose class has no panel.
     */
    public static DesktopPanel createDesktopPanel(ModelItem modelItem) {
        // The item must not be null, as its class is read first. Interfaces are never consulted,
        // so a builder registered for an interface is never found. The walk ends after Object, and
        // null comes back when no class on the chain has a builder.
        for (Class<?> type = modelItem.getClass(); type != null; type = type.getSuperclass()) {
            Function<ModelItem, DesktopPanel> builder = builders.get(type);
            if (builder != null) {
                return builder.apply(modelItem);
            }
        }
        return null;
    }
}
