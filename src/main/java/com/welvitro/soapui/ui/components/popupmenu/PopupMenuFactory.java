/*
 * Static factory for the flyout popup menus shown for project tree and workspace items. Each
 * public method follows the same order: create a plain PopupMenu, add buttons from the button
 * factories to its content panel, repack so the dialog fits them, then place it at the given x and
 * y. The workspace menu also depends on IntegrationStateHelper. An integration button and a wider
 * popup appear only when the integration count is above zero.
 */
package com.welvitro.soapui.ui.components.popupmenu;

import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.common.integration.IntegrationStateHelper;
import com.welvitro.soapui.ui.components.AddApiButtonFactory;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.TestStepButtonFactory;
import com.welvitro.soapui.ui.components.WorkspaceButtonFactory;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PopupMenuFactory {
    private static final String ADD_TEST_CASE_BUTTON_TITLE = "Test Case";

    private static final String REST_SAMPLE_PROJECT_BUTTON_NAME = "REST Project";
    private static final String PERFORMANCE_SAMPLE_PROJECT_BUTTON_NAME = "Performance Project";
    private static final String VIRTUALIZATION_SAMPLE_PROJECT_BUTTON_NAME = "Virtualization Project";
    private static final String AUTHENTICATION_SAMPLE_PROJECT_BUTTON_NAME = "Authentication Project";

    /**
     * Each path is passed with its matching button name to createImportSampleProjectButton; the
     * performance sample sits under a load subfolder.
     */
    private static final String REST_SAMPLE_PROJECT_PATH = "REST-Sample-Project-readyapi-project.xml";
    private static final String PERFORMANCE_SAMPLE_PROJECT_PATH = "load/Performance-Sample-Project-readyapi-project.xml";
    private static final String VIRTUALIZATION_SAMPLE_PROJECT_PATH = "VirtualServices-readyapi-project.xml";
    private static final String AUTHENTICATION_SAMPLE_PROJECT_PATH = "Sample-Authentication-project.xml";
    /**
     * Width in pixels for the workspace popup, used only when at least one integration exists. The
     * height keeps the popup's current preferred height.
     */
    private static final int WORKSPACE_WITH_INTEGRATION_POPUP_WIDTH = 255;


    /**
     * Create Popup flyout menu with API endpoint related options
     *
     * @param service Selected link in target Project tree
     * @param x       X coordinate
     * @param y       Y coordinate
     * @return Popup Menu
     */
    public static PopupMenu createRestFlyoutMenu(AbstractRestService service, int x, int y) {
        // The add calls below rely on getContentPanel returning a panel right after construction.
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        contentPanel.add(TestStepButtonFactory.createResourceButton(service));
        contentPanel.add(TestStepButtonFactory.createGenerateTestSuiteRestButton(service));
        contentPanel.add(TestStepButtonFactory.createGenerateVirtualServiceRestButton(service));

        // repack comes after every button is added, so the popup's size covers them before it is
        // positioned.
        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Create Popup flyout menu with Resource related options
     *
     * @param restResource Selected link in target Project tree
     * @param x            X coordinate
     * @param y            Y coordinate
     * @return Popup Menu
     */
    public static PopupMenu createRestResourceFlyoutMenu(RestResource restResource, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        contentPanel.add(TestStepButtonFactory.createRestResourceButton(restResource));
        contentPanel.add(TestStepButtonFactory.createRestResourceMethodButton(restResource));

        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Create Popup flyout menu with SOAP endpoint related options
     *
     * @param wsdlInterface Selected link in target Project tree
     * @param x             X coordinate
     * @param y             Y coordinate
     * @return Popup Menu
     */
    public static PopupMenu creatSoapFlyoutMenu(WsdlInterface wsdlInterface, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        contentPanel.add(TestStepButtonFactory.createGenerateTestSuiteSoapButton(wsdlInterface));
        contentPanel.add(TestStepButtonFactory.createGenerateVirtualServiceSoapButton(wsdlInterface));

        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Builds the menu for a functional model item. It holds an add test suite button wired to the
     * item's own action, REST and SOAP test step buttons, then security and load test buttons for
     * the item's project.
     */
    public static PopupMenu createFunctionalFlyoutMenu(FunctionalModelItem functionalModelItem, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        contentPanel.add(TestStepButtonFactory.createAddTestSuiteButton(functionalModelItem.buildAddTestSuiteAction()));

        contentPanel.add(TestStepButtonFactory.createRestTestStepButton(functionalModelItem));
        contentPanel.add(TestStepButtonFactory.createSoapTestStepButton(functionalModelItem));
        contentPanel.add(TestStepButtonFactory.createAddSecurityTestButton(functionalModelItem.getProject()));
        contentPanel.add(TestStepButtonFactory.createAddLoadTestButton(functionalModelItem.getProject()));

        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Builds the workspace menu: create and import project buttons, a separator and a title label,
     * then four sample project import buttons.
     */
    public static PopupMenu createWorkspaceFlyoutMenu(Workspace workspace, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();
        // The count is read before callForUpdate. Both the integration button and the wider popup
        // therefore use the count from before that call.
        boolean integrationContent = IntegrationStateHelper.getInstance().getIntegrationCount() > 0;
        JComponent contentPanel = popupMenu.getContentPanel();

        contentPanel.add(WorkspaceButtonFactory.createEmptyProjectButton(workspace));
        IntegrationStateHelper.getInstance().callForUpdate();
        if (integrationContent) {
            contentPanel.add(WorkspaceButtonFactory.createProjectViaIntegrationButton(workspace));
        }

        contentPanel.add(WorkspaceButtonFactory.createImportProjectButton(workspace));
        // MigLayout constraints: wrap after the separator, leave a 12 pixel gap above it, and
        // stretch it across the row.
        contentPanel.add(WorkspaceButtonFactory.createSeparator(), "wrap, gaptop 12, growx");

        JLabel titleLabel = WorkspaceButtonFactory.createTitleLabel();
        contentPanel.add(titleLabel);

        contentPanel.add(WorkspaceButtonFactory.createImportSampleProjectButton(workspace, REST_SAMPLE_PROJECT_BUTTON_NAME,
                REST_SAMPLE_PROJECT_PATH));

        contentPanel.add(WorkspaceButtonFactory.createImportSampleProjectButton(workspace, PERFORMANCE_SAMPLE_PROJECT_BUTTON_NAME,
                PERFORMANCE_SAMPLE_PROJECT_PATH));

        contentPanel.add(WorkspaceButtonFactory.createImportSampleProjectButton(workspace, VIRTUALIZATION_SAMPLE_PROJECT_BUTTON_NAME,
                VIRTUALIZATION_SAMPLE_PROJECT_PATH));

        contentPanel.add(WorkspaceButtonFactory.createImportSampleProjectButton(workspace, AUTHENTICATION_SAMPLE_PROJECT_BUTTON_NAME,
                AUTHENTICATION_SAMPLE_PROJECT_PATH));

        // Only the width changes to 255. The height is the preferred height at this point, and
        // this size is set before repack runs.
        if (integrationContent) {
            popupMenu.setPreferredSize(new Dimension(WORKSPACE_WITH_INTEGRATION_POPUP_WIDTH,
                    (int) popupMenu.getPreferredSize().getHeight()));
        }

        popupMenu.repack();

        popupMenu.setLocation(x, y);
        return popupMenu;
    }

    /**
     * Builds the add API menu for a project with import, create definition and discover buttons,
     * in that order.
     */
    public static PopupMenu createAddApiFlyoutMenu(WsdlProject project, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();
        contentPanel.add(AddApiButtonFactory.createImportApiButton(project));
        contentPanel.add(AddApiButtonFactory.createCreateApiDefinitionButton(project));
        contentPanel.add(AddApiButtonFactory.createDiscoverApiButton(project));

        popupMenu.repack();
        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Create Popup flyout menu with API endpoint related options
     *
     * @param service Selected link in target Project tree
     * @param x       X coordinate
     * @param y       Y coordinate
     * @return Popup Menu
     */
    public static PopupMenu createGraphQLFlyoutMenu(GraphQLService service, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        // Follows the same pattern as the REST menu, with query, mutation and generated test suite
        // buttons for the GraphQL service.
        contentPanel.add(TestStepButtonFactory.createGraphQLQueryButton(service));
        contentPanel.add(TestStepButtonFactory.createGraphQLMutationButton(service));
        contentPanel.add(TestStepButtonFactory.createGenerateGraphQLTestSuiteButton(service));

        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

    /**
     * Used by createTestSuiteFlyoutMenu. It builds a popup menu button labelled Test Case with the
     * test_case.png icon, whose action is an AddTestCaseAction for the given suite, and passes it
     * through preparePopupMenuButton.
     */
    private static Button buildAddTestCaseButton(TestSuite testSuite) {
        Icon testCaseIcon = UISupport.createImageIcon("/test_case.png");

        return ButtonFactory.preparePopupMenuButton(ButtonFactory.createPopupMenuButton()
                .withAction(new AddTestCaseAction(testSuite)).withIcon(testCaseIcon).withText(ADD_TEST_CASE_BUTTON_TITLE));
    }

    /**
     * Create Popup flyout menu with TestSuite related options
     *
     * @param testSuite Selected TestSuite in target Project tree
     * @param x         X coordinate
     * @param y         Y coordinate
     * @return Popup menu
     */
    public static PopupMenu createTestSuiteFlyoutMenu(TestSuite testSuite, int x, int y) {
        PopupMenu popupMenu = new PopupMenu();

        JComponent contentPanel = popupMenu.getContentPanel();

        // The test case button comes first, ahead of the REST and SOAP test step buttons built for
        // the same suite.
        contentPanel.add(buildAddTestCaseButton(testSuite));
        contentPanel.add(TestStepButtonFactory.createRestTestStepButton(testSuite));
        contentPanel.add(TestStepButtonFactory.createSoapTestStepButton(testSuite));

        popupMenu.repack();

        popupMenu.setLocation(x, y);

        return popupMenu;
    }

}
