/*
 * Maps model item types to icon resource paths and resolves a given class to the most specific
 * path it can find. Lookup tries the exact class, then the interfaces that class itself declares,
 * then repeats on the superclass while it is still a ModelItem, returning null when the chain runs
 * out. getIcon turns the found path into an ImageIcon through UISupport, while getIconPath returns
 * the raw path. The instance overloads use the item's runtime class, and addIcon can add or
 * replace a mapping in the same shared static map.
 */
package com.eviware.soapui.model.util;

import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.rpc.XmlRpcMethod;
import com.eviware.soapui.impl.rpc.XmlRpcRequest;
import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.ManualTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.PropertyTransfersTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDelayTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGotoTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlGroovyScriptTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlPropertiesTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlRunTestCaseTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.LoadTest;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class ModelItemIconFactory {

    /**
     * Keys can be concrete classes or interfaces; for example WsdlTestRequestStep has its own
     * entry, so it resolves to "/soap_request_step.svg" before the generic TestStep entry is ever
     * checked.
     */
    private static Map<Class<? extends ModelItem>, String> modelItemIcons = new HashMap<>();

    static {

        modelItemIcons.put(Project.class, "/project.png");
        modelItemIcons.put(TestSuite.class, "/test_suite.png");
        modelItemIcons.put(TestCase.class, "/test_case.png");
        modelItemIcons.put(LoadTest.class, "/load_test.png");

        modelItemIcons.put(MockService.class, "/soap_virt.svg");
        modelItemIcons.put(GenericMockResponse.class, "/virt_response_step.png");
        modelItemIcons.put(MockOperation.class, "/virt_operation_toolbar_icon.png");

        modelItemIcons.put(RestMockService.class, "/rest_virt.svg");
        // This value is read from RestMockAction once, when this class is initialized.
        modelItemIcons.put(RestMockAction.class, RestMockAction.getDefaultIcon());
        modelItemIcons.put(RestMockResponse.class, "/restMockResponse.gif");

        modelItemIcons.put(Operation.class, "/soap_operation.svg");

        modelItemIcons.put(SecurityTest.class, "/security_test.png");
        modelItemIcons.put(TestStep.class, "/teststeps.gif");
        modelItemIcons.put(TestAssertion.class, "/assertions.png");
        modelItemIcons.put(Request.class, "/soap_request.svg");

        modelItemIcons.put(Interface.class, "/interface.png");

        modelItemIcons.put(HttpTestRequestStep.class, "/http_request_step.svg");
        modelItemIcons.put(ManualTestStep.class, "/manual_step.svg");
        modelItemIcons.put(PropertyTransfersTestStep.class, "/property_transfer_step.svg");
        modelItemIcons.put(RestTestRequestStep.class, "/rest_request_step.svg");
        modelItemIcons.put(WsdlDelayTestStep.class, "/delay_step.svg");
        modelItemIcons.put(WsdlGotoTestStep.class, "/conditional_goto_step.svg");
        modelItemIcons.put(WsdlGroovyScriptTestStep.class, "/groovy_script_step.png");
        modelItemIcons.put(WsdlPropertiesTestStep.class, "/properties_step.svg");
        modelItemIcons.put(WsdlRunTestCaseTestStep.class, "/run_test_case_step.svg");
        modelItemIcons.put(WsdlTestRequestStep.class, "/soap_request_step.svg");
        modelItemIcons.put(XmlRpcTestStepRequest.class, "/xml_rpc_step.svg");

        modelItemIcons.put(AbstractRestService.class, "/rest_api.png");
        modelItemIcons.put(GraphQLService.class, "/graphQL_logo.png");
        modelItemIcons.put(WsdlInterface.class, "/soap_api.png");
        modelItemIcons.put(RestResource.class, "/rest_resource.svg");
        modelItemIcons.put(RestRequest.class, "/rest_request.svg");
        modelItemIcons.put(GraphQLRequest.class, "/gql-request.svg");

        modelItemIcons.put(XmlRpcService.class, "/XmlRpcService.png");
        modelItemIcons.put(XmlRpcMethod.class, "/XmlRpcMethod.png");
        modelItemIcons.put(XmlRpcRequest.class, "/XmlRpcRequest.png");

        // Operation groups share the REST resource icon path.
        modelItemIcons.put(GraphQLOperationGroup.class, "/rest_resource.svg");

    }

    /**
     * Tries the exact class, then only the interfaces the class itself declares, in declaration
     * order, then the superclass the same way, as getIconPath does.
     */
    public static ImageIcon getIcon(Class<? extends ModelItem> modelItemClass) {
        // An exact key wins over any interface or superclass entry.
        if (modelItemIcons.containsKey(modelItemClass)) {
            return UISupport.createSVGIconWithManagerOrDefault(modelItemIcons.get(modelItemClass));
        }

        // getInterfaces lists only interfaces the class declares directly, so an interface
        // inherited through another interface is not matched here. Such an interface is only
        // reached if a superclass declares it.
        for (Class<?> interfaze : modelItemClass.getInterfaces()) {
            if (modelItemIcons.containsKey(interfaze)) {
                return UISupport.createSVGIconWithManagerOrDefault(modelItemIcons.get(interfaze));
            }
        }
        // The recursion stops at the first superclass that is not a ModelItem, such as Object, so
        // getIcon returns null for types with no mapping anywhere on their chain.
        if (modelItemClass.getSuperclass() != null && ModelItem.class.isAssignableFrom(modelItemClass.getSuperclass())) {
            return getIcon((Class<? extends ModelItem>) modelItemClass.getSuperclass());
        }
        return null;
    }

    public static String getIconPath(Class<? extends ModelItem> modelItemClass) {
        // Same resolution as getIcon. For example, a subclass of RestTestRequestStep with no entry
        // of its own that directly declares an interface mapped here gets that interface's path.
        // Without one, it falls through to its superclass and gets "/rest_request_step.svg".
        if (modelItemIcons.containsKey(modelItemClass)) {
            return modelItemIcons.get(modelItemClass);
        }

        for (Class<?> interfaze : modelItemClass.getInterfaces()) {
            if (modelItemIcons.containsKey(interfaze)) {
                return modelItemIcons.get(interfaze);
            }
        }

        if (modelItemClass.getSuperclass() != null && ModelItem.class.isAssignableFrom(modelItemClass.getSuperclass())) {
            return getIconPath((Class<? extends ModelItem>) modelItemClass.getSuperclass());
        }

        return null;
    }

    public static <T extends ModelItem> String getIconPath(T modelItem) {
        // Uses the runtime class, so a subclass instance can resolve differently from its declared
        // type.
        return getIconPath(modelItem.getClass());
    }

    public static <T extends ModelItem> ImageIcon getIcon(T modelItem) {
        return getIcon(modelItem.getClass());
    }

    protected static void addIcon(Class<? extends ModelItem> modelItemClass, String iconPath) {
        // HashMap.put replaces any existing path for the class, so this can override a built-in
        // icon as well as add a new one. The change affects every later lookup.
        modelItemIcons.put(modelItemClass, iconPath);
    }
}
