/*
 * Holds the program-wide action and listener registries. The listener registry is created when the
 * class loads. The action registry is built on the first call to getActionRegistry, which creates
 * it, adds every model-item action and then defines named groups that list those actions by id,
 * with SEPARATOR entries between runs. Groups refer to actions by string, so a group entry and the
 * action it names must be kept in step when either is renamed.
 */
package com.welvitro.ready.core;

import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLMutationToServiceAction;
import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLQueryToServiceAction;
import com.eviware.soapui.impl.graphql.actions.service.GenerateGraphQLTestSuiteNavigatorFlyoutAction;
import com.eviware.soapui.impl.grpc.actions.NewGrpcRequestAction;
import com.eviware.soapui.impl.rest.actions.method.NewRestRequestAction;
import com.eviware.soapui.impl.rest.actions.request.AddRestRequestTestStepAction;
import com.eviware.soapui.impl.rest.actions.request.AddSoapRequestTestStepAction;
import com.eviware.soapui.impl.rest.actions.service.UpdateRestDefinitionAction;
import com.eviware.soapui.impl.wsdl.actions.mockoperation.NewMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.CloneRestMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.DeleteMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.EditMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockresponse.RenameMockResponseAction;
import com.eviware.soapui.impl.wsdl.actions.mockservice.StartMockServiceAction;
import com.eviware.soapui.impl.wsdl.actions.mockservice.StopMockServiceAction;
import com.eviware.soapui.impl.wsdl.actions.operation.NewWsdlRequestAction;
import com.eviware.soapui.impl.wsdl.actions.project.AddNewTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.project.AuthManagerAction;
import com.eviware.soapui.impl.wsdl.actions.project.CloseProjectAction;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.actions.project.NewLoadUITestAction;
import com.eviware.soapui.impl.wsdl.actions.project.ProjectOverviewNewSecurityTestAction;
import com.eviware.soapui.impl.wsdl.actions.project.SaveProjectAction;
import com.eviware.soapui.impl.wsdl.actions.project.WsSecurityConfigAction;
import com.eviware.soapui.impl.wsdl.actions.support.DeleteModelItemAction;
import com.eviware.soapui.impl.wsdl.actions.support.RenameModelItemAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddFTPTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddGroovyScriptStepAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddJMSTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddNewSecurityTestAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddWebhookTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.NewSecurityTestNavigatorFlyoutAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddXmlRpcTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.RunTestCaseAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.AddNewTestCaseAction;
import com.eviware.soapui.model.tree.nodes.FunctionalTreeNode;
import com.eviware.soapui.model.tree.nodes.SecurityTestsTreeNode;
import com.eviware.soapui.support.action.ModelItemAction;
import com.eviware.soapui.support.action.ActionRegistry;
import com.welvitro.servicev.GenerateMockServiceAction;

import java.util.List;

/**
 * The application's registries. The action registry holds the actions of the model items and the
 * groups that make up their menus.
 */
public final class Registries {
    /**
     * Alias of ActionRegistry.SEPARATOR, placed between ids in a group to split it into runs.
     */
    private static final String SEPARATOR = ActionRegistry.SEPARATOR;
    /**
     * Created eagerly and never replaced, so getListenerRegistry needs no locking.
     */
    private static final ListenerRegistry listenerRegistry = new ListenerRegistry();
    /**
     * Null until the first getActionRegistry call, and read and written only inside that
     * synchronized method, which is why it needs no volatile.
     */
    private static ActionRegistry actionRegistry;

    private Registries() {
    }

    /**
     * Synchronized on the Registries class so concurrent first callers cannot both see null and
     * fill two registries. Every call after the first returns the same, fully populated instance.
     */
    public static synchronized ActionRegistry getActionRegistry() {
        if (actionRegistry == null) {
            actionRegistry = new ActionRegistry();
            registerModelItemActions(actionRegistry);
        }
        return actionRegistry;
    }

    public static ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /**
     * Runs once, from getActionRegistry, before the registry is handed out, so no caller sees it
     * half filled.
     */
    private static void registerModelItemActions(ActionRegistry registry) {
        // One fresh instance of each action, added in this list's order. GenerateMockServiceAction
        // is not in this list and is added on its own below.
        List<ModelItemAction<?>> actions = List.of(new AddNewTestSuiteAction(), new SaveProjectAction(),
                new CloseProjectAction(), new ProjectOverviewNewSecurityTestAction(), new AddNewTestCaseAction(),
                new AddGroovyScriptStepAction(), new AddNewSecurityTestAction(), new RunTestCaseAction(),
                new RenameModelItemAction(), new DeleteModelItemAction(), new AuthManagerAction(),
                new WsSecurityConfigAction(), new StartMockServiceAction(), new StopMockServiceAction(),
                new NewMockResponseAction(), new EditMockResponseAction(), new RenameMockResponseAction(),
                new DeleteMockResponseAction(), new CloneRestMockResponseAction(), new AddFTPTestStepAction(),
                new AddWebhookTestStepAction(), new ImportApiAction(), new UpdateRestDefinitionAction(),
                new NewRestRequestAction(), new AddRestRequestTestStepAction(), new NewGrpcRequestAction(),
                new AddNewGraphQLQueryToServiceAction(), new AddNewGraphQLMutationToServiceAction(),
                new NewWsdlRequestAction(), new AddSoapRequestTestStepAction(), new AddXmlRpcTestStepAction(),
                new AddJMSTestStepAction(), new NewSecurityTestNavigatorFlyoutAction(), new NewLoadUITestAction(),
                new GenerateGraphQLTestSuiteNavigatorFlyoutAction());
        actions.forEach(registry::addAction);
        registry.addAction(new GenerateMockServiceAction());
        // Rename and delete close most groups, so their ids are held once here; they are the
        // simple class names of RenameModelItemAction and DeleteModelItemAction.
        String rename = "RenameModelItemAction";
        String delete = "DeleteModelItemAction";
        // Every group is defined only after all actions are added. Each id is an action's simple
        // class name, except where a constant such as GenerateMockServiceAction.SOAP_UI_ACTION_ID
        // is used.
        registry.addActionGroup("WsdlProjectActions", "ImportApiAction", "AddNewTestSuiteAction", "ProjectOverviewNewSecurityTestAction",
                SEPARATOR, rename, SEPARATOR, "SaveProjectAction", "CloseProjectAction");
        // For example, this group reads AddNewTestCaseAction, a separator, then
        // RenameModelItemAction and DeleteModelItemAction.
        registry.addActionGroup("WsdlTestSuiteActions", "AddNewTestCaseAction", SEPARATOR, rename, delete);
        registry.addActionGroup("WsdlTestCaseActions", "AddGroovyScriptStepAction", "AddRestRequestTestStepAction",
                "AddSoapRequestTestStepAction", "AddFTPTestStepAction", "AddWebhookTestStepAction", "AddXmlRpcTestStepAction",
                "AddJMSTestStepAction", "AddNewSecurityTestAction",
                SEPARATOR, "RunTestCaseAction", SEPARATOR, rename, delete);
        registry.addActionGroup("WsdlTestStepActions", rename, delete);
        // The mock-service generator is named through its constant rather than a literal, so this
        // entry follows the action's own id; WsdlInterfaceActions uses the same constant.
        registry.addActionGroup("RestServiceExActions", "UpdateRestDefinitionAction", GenerateMockServiceAction.SOAP_UI_ACTION_ID,
                SEPARATOR, rename, delete);
        registry.addActionGroup("AsyncApiServiceActions", rename, delete);
        registry.addActionGroup("XmlRpcServiceActions", rename, delete);
        registry.addActionGroup("RestResourceActions", rename, delete);
        registry.addActionGroup("GraphQLServiceActions", "AddNewGraphQLQueryToServiceAction", "AddNewGraphQLMutationToServiceAction",
                SEPARATOR, rename, delete);
        // GraphQL operations offer delete only, without rename.
        registry.addActionGroup("GraphQLOperationActions", delete);
        registry.addActionGroup("GraphQLRequestActions", rename, delete);
        registry.addActionGroup("RestMethodActions", "NewRestRequestAction", SEPARATOR, rename, delete);
        registry.addActionGroup("RestRequestActions", rename, delete);
        registry.addActionGroup("GrpcServiceActions", rename, delete);
        // gRPC methods, like WSDL operations below, offer only the new-request action, with no
        // rename or delete.
        registry.addActionGroup("GrpcMethodActions", "NewGrpcRequestAction");
        registry.addActionGroup("GrpcRequestActions", rename, delete);
        registry.addActionGroup("WsdlInterfaceActions", GenerateMockServiceAction.SOAP_UI_ACTION_ID, SEPARATOR, rename, delete);
        registry.addActionGroup("WsdlOperationActions", "NewWsdlRequestAction");
        registry.addActionGroup("WsdlRequestActions", rename, delete);
        registry.addActionGroup("SecurityTestActions", rename, delete);
        // The security-tests and functional tree nodes take their group names from the node
        // classes' constants, so node and registry share one string.
        registry.addActionGroup(SecurityTestsTreeNode.SECURITY_TESTS_TREE_NODE_ACTIONS, "ProjectOverviewNewSecurityTestAction");
        registry.addActionGroup(FunctionalTreeNode.FUNCTIONAL_TREE_NODE_ACTIONS, "AddNewTestSuiteAction");
        // REST and WSDL mock services get identical groups: start, stop, a separator, then rename
        // and delete.
        registry.addActionGroup("RestMockServiceActions", "StartMockServiceAction", "StopMockServiceAction", SEPARATOR,
                rename, delete);
        registry.addActionGroup("WsdlMockServiceActions", "StartMockServiceAction", "StopMockServiceAction", SEPARATOR,
                rename, delete);
        registry.addActionGroup("RestMockActionActions", "NewMockResponseAction", SEPARATOR, rename, delete);
        // Mock responses use their own edit, rename and delete actions instead of the shared
        // rename and delete, add clone, and have no separator.
        registry.addActionGroup("RestMockResponseActions", "EditMockResponseAction", "RenameMockResponseAction",
                "DeleteMockResponseAction", "CloneRestMockResponseAction");
    }
}
