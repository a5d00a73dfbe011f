/*
 * Builds Swing popup-menu buttons that add items to projects, services, resources, test cases and
 * test steps, each button wrapping an AbstractAction that runs only when clicked. Some buttons
 * look up a named action in the action registry at click time, others create a specific action
 * object, and most test-step buttons go through createFlyoutMenuButton, which finds a
 * WsdlTestStepFactory by type string and hands it to createTestStepButton. That button records an
 * analytics event for the step's category, then createTestStep inserts the step after an existing
 * step or adds it to a test case. The static buttonTypes list ties the dedicated test-step buttons
 * to createButtonsFromPlugins, which makes buttons for every other registered factory. Icons,
 * texts and the type list are static and set when the class is initialized.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.analytics.AnalyticsUtils;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLMutationToServiceAction;
import com.eviware.soapui.impl.graphql.actions.service.AddNewGraphQLQueryToServiceAction;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.request.AddRestRequestTestStepAction;
import com.eviware.soapui.impl.rest.actions.request.AddSoapRequestTestStepAction;
import com.eviware.soapui.impl.rest.actions.resource.NewRestChildResourceAction;
import com.eviware.soapui.impl.rest.actions.resource.NewRestMethodNavigatorFlyoutAction;
import com.eviware.soapui.impl.rest.actions.service.GenerateRestTestSuiteNavigatorFlyoutAction;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceNavigatorFlyoutAction;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.iface.GenerateTestSuiteNavigatorFlyoutAction;
import com.eviware.soapui.impl.wsdl.actions.testcase.AddWsdlTestStepAction;
import com.eviware.soapui.impl.wsdl.actions.teststep.InsertWsdlTestStepAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.api.AnalyticsEvent;
import com.welvitro.analytics.impl.events.navigator.menu.flyout.SoapUIAddDataTestStepEvent;
import com.welvitro.analytics.impl.events.navigator.menu.flyout.SoapUIAddOtherTestStepEvent;
import com.welvitro.analytics.impl.events.navigator.menu.flyout.SoapUIAddRequestTestStepEvent;
import com.welvitro.analytics.impl.events.navigator.menu.flyout.SoapUIAddSecurityTestEvent;
import com.welvitro.ready.core.Registries;
import com.welvitro.servicev.GenerateRestMockServiceNavigatorFlyoutAction;
import com.welvitro.servicev.GenerateSoapMockServiceNavigatorFlyoutAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * All members are static, so the class is used only through its factory methods and holds no
 * per-instance state.
 */
public class TestStepButtonFactory {


    /**
     * Button texts are looked up by key through this bundle, scoped to this class; the three
     * constants below are fixed English strings instead.
     */
    private static final MessageSupport messages = MessageSupport.getMessages(TestStepButtonFactory.class);
    /**
     * Shared by createResourceButton and createRestResourceButton, so top-level and child resource
     * buttons read the same.
     */
    private static final String REST_RESOURCE_BUTTON_TEXT = "Resource";
    private static final String REST_METHOD_BUTTON_TEXT = "Method";
    /**
     * createGenerateGraphQLTestSuiteButton writes the same text as a literal, so changing this
     * constant leaves that button's text unchanged.
     */
    private static final String GENERATE_TEST_SUITE_BUTTON_TEXT = "Generate Test Suite";

    //region Icons
    private static final Icon TEST_SUITE_ICON = UISupport.createImageIcon("/test_suite.png");
    /**
     * These icons are loaded once at class initialization and reused by every button that shows
     * them; each button also uses the same icon for rollover, so hovering does not swap the image.
     */
    private static final Icon LOAD_TEST_ICON = UISupport.createImageIcon("/load_test_dark.png");
    private static final Icon VIRTUAL_SERVICE_ICON = UISupport.createImageIcon("/generate_virtual_service.png");
    private static final Icon SECURITY_TEST_ICON = UISupport.createImageIcon("/security_tests.png");
    /**
     * GraphQL icons come from the SVG manager in the DEFAULT state rather than from a PNG resource
     * like the icons above.
     */
    private static final Icon GRAPH_QL_QUERY_ICON = SVGCollectionManager.getOrCreateImage("/gql-query.svg", SVGIconState.DEFAULT);
    private static final Icon GRAPH_QL_MUTATION_ICON = SVGCollectionManager.getOrCreateImage("/gql-mutation.svg", SVGIconState.DEFAULT);


    /**
     * The MQTT type strings are named constants because each is used twice, here in buttonTypes
     * and in its button method, and both uses must match the factory type exactly.
     */
    private static final String MQTT_DROP_CONNECTION_TYPE = "MQTTDropConnectionTestStep";
    private static final String MQTT_RECEIVE_TYPE         = "MQTTReceiveTestStep";
    private static final String MQTT_PUBLISH_TYPE         = "MQTTPublishTestStep";
    // Test step types that have dedicated buttons; createButtonsFromPlugins skips them
    private static List<String> buttonTypes = new ArrayList<String>() {{
        // Each string must equal a factory's getType() exactly, since List.contains compares with
        // equals and case matters ("JMS" is not "jms"). Every type passed to
        // createFlyoutMenuButton in this class is listed here, so none of those steps gets a
        // second button from createButtonsFromPlugins; a new dedicated button needs its type added
        // here too.
        add("restrequest");
        add("transfer");
        add("groovy");
        add("datasource");
        add("datasourceloop");
        add("datasink");
        add("request");
        add("httprequest");
        add("jdbc");
        add("JMS");
        add("graphqltestqueryrequest");
        add("graphqltestmutationrequest");
        add("graphqltestrequest");
        add("multiConfigureTestStep");
        add("XmlRpcTestStep");
        add("manualTestStep");
        add("delay");
        add("calltestcase");
        add("properties");
        add("propertyWaitTestStep");
        add("datagen");

        add("goto");
        add("fileWaitTestStep");
        add("assertionteststep");
        add("mockresponse");
        add("restmockresponse");
        add("VirtRunnerTestStep");
        add("WebHookTestStep");
        add("sendmailteststep");

        add("CreateAndWaitForRemoveFile");
        add("ftp");
        add("tcintegrationteststep");
        add(MQTT_DROP_CONNECTION_TYPE);
        add(MQTT_RECEIVE_TYPE);
        add(MQTT_PUBLISH_TYPE);
    }};
    //endregion

    public static Button createAddLoadTestButton(WsdlProject project) {
        // The action is fetched from the action registry by its id on each click, not when the
        // button is built, so it reflects what the registry holds at that moment.
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // The project is the target model item; the second perform argument is
                        // passed as null.
                        Registries.getActionRegistry().getAction("NewLoadUITestAction").perform(project, null);
                    }
                })
                .withIcon(LOAD_TEST_ICON)
                .withRolloverIcon(LOAD_TEST_ICON).withText(messages.get("AddLoadTestButton.Text"))
        );
    }

    public static Button createAddSecurityTestButton(WsdlProject project) {
        // Project-level security test button; it uses a different registry action id from the
        // test-case overload below but the same icon and text.
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // The event is sent before the action runs, so a click is counted whatever
                        // the action then does.
                        Analytics.getAnalyticsManager().trackEvent(new SoapUIAddSecurityTestEvent());
                        Registries.getActionRegistry().getAction("ProjectOverviewNewSecurityTestAction").perform(project, null);
                    }
                })
                .withIcon(SECURITY_TEST_ICON)
                .withRolloverIcon(SECURITY_TEST_ICON).withText(messages.get("AddSecurityTestButton.Text"))
        );
    }

    /**
     * Overload chosen by static argument type: passing a WsdlTestCase selects this one and its
     * flyout action id.
     */
    public static Button createAddSecurityTestButton(WsdlTestCase testCase) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        Analytics.getAnalyticsManager().trackEvent(new SoapUIAddSecurityTestEvent());
                        Registries.getActionRegistry().getAction("NewSecurityTestNavigatorFlyoutAction").perform(testCase, null);
                    }
                })
                .withIcon(SECURITY_TEST_ICON)
                .withRolloverIcon(SECURITY_TEST_ICON).withText(messages.get("AddSecurityTestButton.Text"))
        );
    }

    /**
     * The caller supplies the whole behaviour; this method only attaches the test suite icon and
     * the localized text.
     */
    public static Button createAddTestSuiteButton(AbstractAction action) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(action)
                .withIcon(TEST_SUITE_ICON)
                .withRolloverIcon(TEST_SUITE_ICON).withText(messages.get("AddTestSuiteButton.Text"))
        );
    }


    public static Button createResourceButton(AbstractRestService restService) {
        // Unlike the static icons, this SVG is requested from the manager on each call.
        Icon resourceIcon = SVGCollectionManager.getOrCreateImage("/rest_resource.svg", SVGIconState.DEFAULT);
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        // A new action object is made per click, so no state carries over between
                        // clicks.
                        NewRestResourceNavigatorFlyoutAction action = new NewRestResourceNavigatorFlyoutAction();
                        action.perform(restService, null);
                    }
                })
                .withIcon(resourceIcon)
                .withRolloverIcon(resourceIcon).withText(REST_RESOURCE_BUTTON_TEXT));
    }
    /**
     * Targets an existing RestResource to add a child under it, whereas createResourceButton adds
     * a resource to the service itself.
     */
    public static Button createRestResourceButton(RestResource restResource) {
        Icon resourceIcon = SVGCollectionManager.getOrCreateImage("/rest_resource.svg", SVGIconState.DEFAULT);
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        NewRestChildResourceAction action = new NewRestChildResourceAction();
                        action.perform(restResource, null);
                    }
                })
                .withIcon(resourceIcon)
                .withRolloverIcon(resourceIcon).withText(REST_RESOURCE_BUTTON_TEXT));
    }
    public static Button createRestResourceMethodButton(RestResource restResource) {
        // Loaded as a PNG on each call, while the resource buttons use an SVG.
        Icon resourceIcon = UISupport.createImageIcon("/rest_method.png");
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        NewRestMethodNavigatorFlyoutAction action = new NewRestMethodNavigatorFlyoutAction();
                        action.perform(restResource, null);
                    }
                })
                .withIcon(resourceIcon)
                .withRolloverIcon(resourceIcon).withText(REST_METHOD_BUTTON_TEXT));
    }

    public static Button createGenerateTestSuiteRestButton(AbstractRestService abstractRestService) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        GenerateRestTestSuiteNavigatorFlyoutAction generateTestSuiteAction = new GenerateRestTestSuiteNavigatorFlyoutAction();
                        // Calls generateTestSuite directly with true as its second argument rather
                        // than going through perform.
                        generateTestSuiteAction.generateTestSuite(abstractRestService, true);
                    }
                })
                .withIcon(TEST_SUITE_ICON)
                .withRolloverIcon(TEST_SUITE_ICON).withText(GENERATE_TEST_SUITE_BUTTON_TEXT));
    }
    /**
     * SOAP counterpart of the REST generator above, taking a WsdlInterface and using the same icon
     * and text.
     */
    public static Button createGenerateTestSuiteSoapButton(WsdlInterface wsdlInterface) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        GenerateTestSuiteNavigatorFlyoutAction generateTestSuiteAction = new GenerateTestSuiteNavigatorFlyoutAction();
                        generateTestSuiteAction.generateTestSuite(wsdlInterface, true);
                    }
                })
                .withIcon(TEST_SUITE_ICON)
                .withRolloverIcon(TEST_SUITE_ICON).withText(GENERATE_TEST_SUITE_BUTTON_TEXT));
    }


    /**
     * Builds a new generator per click and passes the service with true as the second perform
     * argument.
     */
    public static Button createGenerateVirtualServiceRestButton(AbstractRestService abstractRestService) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        GenerateRestMockServiceNavigatorFlyoutAction generateVirtualService = new GenerateRestMockServiceNavigatorFlyoutAction();
                        generateVirtualService.perform(abstractRestService, true);
                    }
                })
                .withIcon(VIRTUAL_SERVICE_ICON)
                .withRolloverIcon(VIRTUAL_SERVICE_ICON)
                .withText(messages.get("GenerateVirtualServiceButton.Text"))
        );
    }
    /**
     * SOAP counterpart of the virtual service button above, sharing its icon and localized text.
     */
    public static Button createGenerateVirtualServiceSoapButton(WsdlInterface wsdlInterface) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        GenerateSoapMockServiceNavigatorFlyoutAction generateVirtualService = new GenerateSoapMockServiceNavigatorFlyoutAction();
                        generateVirtualService.perform(wsdlInterface, true);
                    }
                })
                .withIcon(VIRTUAL_SERVICE_ICON)
                .withRolloverIcon(VIRTUAL_SERVICE_ICON)
                .withText(messages.get("GenerateVirtualServiceButton.Text")));
    }


    /**
     * These one-line methods all delegate to createFlyoutMenuButton with a fixed type string;
     * though not annotated, each returns null when the registry has no factory for that type, so
     * callers must handle a missing button.
     */
    public static Button createRestRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "restrequest");
    }

    public static Button createPropertyTransferButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "transfer");
    }

    public static Button createGroovyScriptButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "groovy");
    }

    public static Button createDataSourceButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "datasource");
    }

    public static Button createDataSourceLoopButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "datasourceloop");
    }

    public static Button createDataSinkButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "datasink");
    }

    public static Button createSoapRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "request");
    }

    public static Button createHttpRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "httprequest");
    }

    public static Button createJDBCRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "jdbc");
    }

    public static Button createJMSRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "JMS");
    }

    public static Button createGraphQLQueryButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "graphqltestqueryrequest");
    }

    public static Button createGraphQLMutationButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "graphqltestmutationrequest");
    }

    public static Button createGraphQLRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "graphqltestrequest");
    }

    public static Button createEventDrivenButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "multiConfigureTestStep");
    }

    public static Button createXmlRpcRequestButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "XmlRpcTestStep");
    }

    public static Button createManualButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "manualTestStep");
    }

    public static Button createDelayButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "delay");
    }

    public static Button createRunTestCaseButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "calltestcase");
    }

    public static Button createPropertiesButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "properties");
    }

    public static Button createPropertyWaitButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "propertyWaitTestStep");
    }

    public static Button createDataGenButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "datagen");
    }

    public static Button createConditionalGotoButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "goto");
    }

    public static Button createFileWaitButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "fileWaitTestStep");
    }

    public static Button createAssertionButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "assertionteststep");
    }

    public static Button createSoapVirtResponseButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "mockresponse");
    }

    public static Button createRestVirtResponseButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "restmockresponse");
    }

    public static Button createVirtualServiceRunnerButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "VirtRunnerTestStep");
    }

    /**
     * Same pattern as its neighbours, using the "WebHookTestStep" factory type.
     */
    public static Button creatWebhookServiceRunnerButton(ModelItem modelItem) {
        return createFlyoutMenuButton(modelItem, "WebHookTestStep");
    }

    public static Button createSendMailButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "sendmailteststep");
    }

    public static Button createCreateFileButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "CreateAndWaitForRemoveFile");
    }

    public static Button createFTPButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "ftp");
    }

    public static Button createTestCompleteButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, "tcintegrationteststep");
    }

    /**
     * The three MQTT methods pass the named constants so their type strings stay identical to the
     * entries in buttonTypes.
     */
    public static Button createMqttDropConnectionButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, MQTT_DROP_CONNECTION_TYPE);
    }

    public static Button createMqttReceiveButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, MQTT_RECEIVE_TYPE);
    }

    public static Button createMqttPublishButton(ModelItem modelItem)
    {
        return createFlyoutMenuButton(modelItem, MQTT_PUBLISH_TYPE);
    }

    /**
     * Returns one button for each registered factory whose type is not in buttonTypes, in the
     * order getFactories yields them; e.g. a factory of type "groovy" is skipped, while one whose
     * type is absent from the list gets a button. The list is empty when every factory has a
     * dedicated button.
     */
    public static List<Button> createButtonsFromPlugins(ModelItem modelItem) {
        List<Button> buttons = new ArrayList<>();
        WsdlTestStepRegistry registry = WsdlTestStepRegistry.getInstance();
        for(WsdlTestStepFactory factory : registry.getFactories()) {
            // A linear contains over the list for each factory; matching is exact and
            // case-sensitive.
            if(!buttonTypes.contains(factory.getType())) {
                buttons.add(createTestStepButton(modelItem, factory));
            }
        }
        return buttons;
    }

    /**
     * Null signals that no factory is registered for buttonType, as handled in the branch below.
     */
    @Nullable
    private static Button createFlyoutMenuButton(ModelItem modelItem, String buttonType) {
        // The registry is read on each call, so a button exists only if its factory is registered
        // when the button is built.
        WsdlTestStepRegistry registry = WsdlTestStepRegistry.getInstance();
        WsdlTestStepFactory factory = registry.getFactory(buttonType);
        if(factory == null) return null;
        return createTestStepButton(modelItem, factory);
    }


    /**
     * Shared builder for every factory-based button: icon and text come from the factory, and the
     * click handler tracks the step type before creating it.
     */
    private static Button createTestStepButton(final ModelItem modelItem, final WsdlTestStepFactory testStepFactory) {

        // The icon comes from the path the factory reports, resolved through the SVG manager by
        // this UISupport helper.
        ImageIcon icon = UISupport.createSVGIconWithManagerOrDefault(testStepFactory.getTestStepIconPath());
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        // Track the added step by its analytics category before creating it
                        final AnalyticsUtils.TestStepDescriptor testStepDescriptor = AnalyticsUtils
                                .getTestStepTypeDescriptor(testStepFactory);
                        // The type string from the descriptor goes into whichever event is chosen
                        // below.
                        String testStepType = testStepDescriptor.getType();
                        AnalyticsEvent analyticsEvent;
                        // REQUEST maps to the request event and DATA to the data event; every
                        // other category falls to the default branch, e.g. a DATA step of type
                        // "datasource" produces SoapUIAddDataTestStepEvent("datasource").
                        switch (testStepDescriptor.getCategory()) {
                            case REQUEST:
                                analyticsEvent = new SoapUIAddRequestTestStepEvent(testStepType);
                                break;
                            case DATA:
                                analyticsEvent = new SoapUIAddDataTestStepEvent(testStepType);
                                break;
                            default:
                                analyticsEvent = new SoapUIAddOtherTestStepEvent(testStepType);
                                break;
                        }
                        // Tracking happens before creation, so the event is sent even if creating
                        // the step then fails.
                        Analytics.getAnalyticsManager().trackEvent(analyticsEvent);

                        // Creation uses the same modelItem captured when the button was built, not
                        // the current selection.
                        createTestStep(modelItem, testStepFactory);
                    }
                })
                .withIcon(icon)
                .withRolloverIcon(icon)
                .withText(testStepFactory.getTestStepName())
        );
    }

    /**
     * modelItem must be a WsdlTestStep or a WsdlTestCase: a step leads to an insert relative to
     * that step, and anything else is cast to WsdlTestCase, which throws ClassCastException at
     * click time for any other type.
     */
    private static void createTestStep(ModelItem modelItem, WsdlTestStepFactory testStepFactory) {
        if(modelItem instanceof WsdlTestStep) {
            WsdlTestStep testStep = ((WsdlTestStep) modelItem);
            WsdlTestStep wsdlTestStep = testStep;
            // InsertWsdlTestStepAction receives the existing step and the factory, so the new
            // step's position is chosen relative to that step.
            new InsertWsdlTestStepAction().perform(wsdlTestStep, testStepFactory);
        } else {
            // Adds the step to the test case, passing null as the third argument.
            new AddWsdlTestStepAction().perform((WsdlTestCase)modelItem, testStepFactory,null);
        }
    }


    /**
     * Unlike most methods here, the builder result is returned without preparePopupMenuButton and
     * with no icon or text set here, so the button shows whatever the action itself provides.
     */
    public static Button createRestTestStepButton(ModelItem modelItem)
    {
        return ButtonFactory.createPopupMenuButton()
                .withAction(new AddRestRequestTestStepAction(modelItem, null));
    }

    /**
     * Same shape as the REST variant: the SOAP add-request action supplies everything the button
     * shows.
     */
    public static Button createSoapTestStepButton(ModelItem modelItem)
    {
        return ButtonFactory.createPopupMenuButton()
                .withAction(new AddSoapRequestTestStepAction(modelItem, null));
    }

    /**
     * Overloads createGraphQLQueryButton(ModelItem); the compiler picks by the argument's static
     * type, and this one adds a query to the GraphQL service rather than a test step to a test
     * case.
     */
    public static Button createGraphQLQueryButton(GraphQLService graphQLService) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        AddNewGraphQLQueryToServiceAction action = new AddNewGraphQLQueryToServiceAction();
                        // The string "FlyoutMenu" is passed as the second perform argument instead
                        // of null.
                        action.perform(graphQLService, "FlyoutMenu");
                    }
                })
                .withIcon(GRAPH_QL_QUERY_ICON)
                .withRolloverIcon(GRAPH_QL_QUERY_ICON).withText("Query"));
    }

    /**
     * Mutation counterpart of the query button above, using the same "FlyoutMenu" argument and a
     * literal "Mutation" text.
     */
    public static Button createGraphQLMutationButton(GraphQLService graphQLService) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        AddNewGraphQLMutationToServiceAction action = new AddNewGraphQLMutationToServiceAction();
                        action.perform(graphQLService, "FlyoutMenu");
                    }
                })
                .withIcon(GRAPH_QL_MUTATION_ICON)
                .withRolloverIcon(GRAPH_QL_MUTATION_ICON).withText("Mutation"));
    }

    /**
     * The generator is looked up in the action registry by id on each click, as with the load and
     * security test buttons.
     */
    public static Button createGenerateGraphQLTestSuiteButton(GraphQLService graphQLService) {
        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        Registries.getActionRegistry().getAction("GenerateGraphQLTestSuiteNavigatorFlyoutAction").perform(graphQLService, null);
                    }
                })
                .withIcon(TEST_SUITE_ICON)
                .withRolloverIcon(TEST_SUITE_ICON)
                .withText("Generate Test Suite"));
    }


}
