/*
 * Before each test it opens a main window and builds the project "Shop", with suite "Orders" and
 * test case "Place order" holding two Groovy steps; afterwards it closes all projects, popups and
 * the window. openFlyout clicks near the right edge of an item's navigator row to open its
 * quick-add flyout. press chains that with clickIn, which disposes the flyout, queues the dialog
 * answers, clicks the named button and waits until the answers are used. Each test then checks the
 * resulting model: names, order and types of projects, suites, cases, steps and operations. All
 * Swing work goes through onEdt.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.TempHome;
import com.eviware.soapui.TestModels;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.hosts.SoapTestHost;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.GraphQLTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.util.ModelItemIconFactory;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Main;
import com.welvitro.ready.core.MainWindow;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.popupmenu.AddTestStepPopupMenu;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.choose;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The flyouts of the navigator's quick-add "+" and the Add and Insert Step menus, driven through
 * the main window's navigator.
 */
@Timeout(60)
@ExtendWith(TempHome.class)
class FlyoutsTest {
    /**
     * These fields are set on the event thread before each test and read by the helpers.
     */
    private MainWindow window;
    private WsdlProject project;
    private WsdlTestCase placeOrder;
    private SoapUITreeModel model;
    private JTree tree;

    @BeforeEach
    void openProject() throws Exception {
        onEdt(() -> {
            window = Main.createMainWindow();
            window.setVisible(true);
            tree = window.getNavigatorTree();
            model = (SoapUITreeModel) tree.getModel();
            project = ((WorkspaceImpl) ApplicationEnvironment.getWorkspace()).createProject("Shop");
            placeOrder = project.addNewTestSuite("Orders").addNewTestCase("Place order");
            TestModels.addStep(placeOrder, "groovy").setName("Check total");
            TestModels.addStep(placeOrder, "groovy").setName("Pay");
            return null;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        onEdt(() -> {
            // Popup windows are disposed explicitly so none carry over into the next test.
            Arrays.stream(Window.getWindows()).filter(PopupMenu.class::isInstance).forEach(Window::dispose);
            // Iterates over a copy because closeProject removes entries from the workspace list.
            new ArrayList<>(ApplicationEnvironment.getWorkspace().getProjectList()).forEach(p -> {
                ApplicationEnvironment.getDesktop().closeDependantPanels(p);
                ApplicationEnvironment.getWorkspace().closeProject(p);
            });
            window.exit();
            UISupport.setMainFrame(null);
            return null;
        });
    }

    @Test
    void testCaseFlyoutFilteredToOneButtonAddsTheStep() throws Exception {
        AddTestStepPopupMenu flyout = (AddTestStepPopupMenu) onEdt(() -> openFlyout(placeOrder));
        onEdt(() -> {
            // The upper-case filter still has to leave "Webhook", so matching ignores case.
            find(flyout, SearchField.class).getTextField().setText("HOO");
            return null;
        });
        // Filtering may be applied later, so this polls for up to 5 seconds until exactly one step
        // button remains.
        long end = System.currentTimeMillis() + 5000;
        while (onEdt(() -> stepButtons(flyout)).size() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(List.of("Webhook"), onEdt(() -> stepButtons(flyout)));
        // The new step is named through the dialog and appended after the existing steps.
        clickIn(flyout, "Webhook", type("Shipped", "OK"));
        assertEquals(List.of("Check total", "Pay", "Shipped"), names(placeOrder.getTestStepList()));
    }

    @Test
    void insertStepOfAStepsMenuInsertsAfterIt() throws Exception {
        WsdlTestStep checkTotal = placeOrder.getTestStepList().get(0);
        // The answer is queued before the click that opens the naming dialog.
        CompletableFuture<Void> answered = answer(type("Discount", "OK"));
        onEdt(() -> {
            Rectangle row = tree.getPathBounds(show(checkTotal));
            // A right-button press with the popup-trigger flag set opens the row's context menu.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
            // The open context menu is the first element of the menu selection path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            JMenu insert = find(popup, JMenu.class, menu -> "Insert Step".equals(menu.getText()));
            // The context menu is hidden before the item is clicked, so it doesn't stay open while
            // the naming dialog shows.
            popup.setVisible(false);
            button(insert.getPopupMenu(), "Groovy Script").doClick();
            return null;
        });
        answered.get(10, TimeUnit.SECONDS);
        // The new step lands right after the step whose menu was used, not at the end.
        assertEquals(List.of("Check total", "Discount", "Pay"), names(placeOrder.getTestStepList()));
    }

    @Test
    void workspaceProjectAndFunctionalFlyoutsRunTheirButtons() throws Exception {
        // This adds the REST service whose "Books GET /books" request is chosen further down.
        TestModels.restRequest(project);
        press(ApplicationEnvironment.getWorkspace(), "Empty Project", type("Empty", "OK"));
        for (String sample : List.of("REST Project", "Performance Project", "Virtualization Project", "Authentication Project")) {
            // The sample projects open without any dialog.
            press(ApplicationEnvironment.getWorkspace(), sample);
        }
        // Projects are listed in the order they were added.
        assertEquals(List.of("Shop", "Empty", "REST Sample Project", "Performance Sample Project",
                "Virtual Services Sample Project", "Authentication Sample Project"), names(ApplicationEnvironment.getWorkspace().getProjectList()));

        press(project, "Create", type("Pets", "OK"));
        assertInstanceOf(RestServiceEx.class, project.getInterfaceByName("Pets"));
        press(project, "Discover", click("OK"));

        ModelItem functional = project.getFunctionalModelItem();
        // Cancelling the request choice must not create a test suite.
        press(functional, "New REST Request Step", click("Cancel"));
        assertEquals(List.of("Orders"), names(project.getTestSuiteList()));
        press(functional, "New REST Request Step", choose("Books GET /books"));
        press(functional, "Test Suite", type("Billing", "OK"));
        // Choosing a request creates "TestSuite 1" holding a test case, and "Billing" is added
        // after it.
        assertEquals(List.of("Orders", "TestSuite 1", "Billing"), names(project.getTestSuiteList()));
        WsdlTestCase added = project.getTestSuiteList().get(1).getTestCaseList().get(0);
        assertInstanceOf(RestTestRequestStep.class, added.getTestStepList().get(0));
        // Answers are used in order: first the test case choice, then the name.
        press(functional, "Security Test", choose("TestCase 1"), type("Injection", "OK"));
        assertEquals(List.of("Injection"), names(added.getSecurityTestList()));
        press(functional, "Load Test", click("OK"));
    }

    @Test
    void suiteAndTestCaseFlyoutsRunTheirButtons() throws Exception {
        WsdlInterface calculator = importCalculator();
        WsdlTestSuite orders = placeOrder.getTestSuite();
        press(orders, "Test Case", type("Refund", "OK"));
        // The choice label is the interface name followed by the operation name.
        press(orders, "New SOAP Request Step", choose(calculator.getName() + " add"));
        assertEquals(List.of("Place order", "Refund", "TestCase 1"), names(orders.getTestCaseList()));
        assertInstanceOf(WsdlTestRequestStep.class, orders.getTestCaseList().get(2).getTestStepList().get(0));

        press(placeOrder, "Security Test", type("Tampering", "OK"));
        assertEquals(List.of("Tampering"), names(placeOrder.getSecurityTestList()));
        press(placeOrder, "Load Test", click("OK"));
        PopupMenu flyout = onEdt(() -> openFlyout(placeOrder));
        onEdt(() -> {
            AbstractButton close = find(flyout, AbstractButton.class, b -> "Close".equals(b.getAccessibleContext().getAccessibleName()));
            // The close button's mouse listeners are called directly with a click event, and the
            // flyout must be hidden afterwards.
            Arrays.stream(close.getMouseListeners()).forEach(l -> l.mouseClicked(new MouseEvent(close, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            return null;
        });
        assertFalse(flyout.isVisible());
    }

    @Test
    void apiFlyoutsRunTheirButtons() throws Exception {
        RestRequest request = TestModels.restRequest(project);
        RestServiceEx books = (RestServiceEx) request.getRestMethod().getInterface();
        RestResource all = request.getRestMethod().getResource();
        press(books, "Resource", type("/authors", "OK"));
        press(all, "Resource", type("{id}", "OK"));
        press(all, "Method", choose("POST"));
        // Operations list the existing resource first and then the new ones in the asserted order.
        assertEquals(List.of("All books", "{id}", "/authors"), names(books.getOperationList()));
        assertEquals(List.of("List", "POST"), names(all.getRestMethodList()));
        press(books, "Generate Test Suite", type("Books Tests", "OK"));
        // The generated suite sits at index 1, after "Orders".
        assertEquals(List.of("All books List"), names(project.getTestSuiteList().get(1).getTestCaseList()));
        press(books, "Generate Virtual Service", type("Books Virt", "OK"));

        WsdlInterface calculator = importCalculator();
        press(calculator, "Generate Test Suite", click("OK"));
        // Sorted, so only the set of generated cases is checked and not their order.
        assertEquals(List.of("add", "multiply", "subtract"), names(project.getTestSuiteList().get(2).getTestCaseList()).stream().sorted().toList());
        press(calculator, "Generate Virtual Service", type("Calculator Virt", "OK"));
        assertEquals("Books Virt", project.getRestMockServiceList().get(0).getName());
        assertEquals("Calculator Virt", project.getMockServiceList().get(0).getName());

        // The schema is imported from the examples folder relative to the working directory; the
        // first imported interface is the GraphQL service.
        GraphQLService library = (GraphQLService) ImportApiAction.importApi(project,
                Path.of("examples", "graphql", "library.graphqls").toUri().toString(), null)[0];
        press(library, "Query", choose("books"));
        press(library, "Mutation", choose("addBook"));
        press(library, "Generate Test Suite", click("OK"));
        // The GraphQL suite is the fourth one, and its second case must be the mutation.
        WsdlTestCase addBook = project.getTestSuiteList().get(3).getTestCaseList().get(1);
        assertEquals("addBook", addBook.getName());
        assertInstanceOf(GraphQLTestRequestStep.class, addBook.getTestStepList().get(0));
    }

    @Test
    void rowsShowTheRegisteredIconOfItemsWithoutTheirOwn() throws Exception {
        RestServiceEx books = (RestServiceEx) TestModels.restRequest(project).getRestMethod().getInterface();
        // A step of type "delay" has to fall back to the registered generic test step icon in its
        // row.
        TestStepConfig delay = TestStepConfig.Factory.newInstance();
        delay.setType("delay");
        WsdlTestStep unknown = onEdt(() -> placeOrder.addTestStep(delay));
        // assertSame expects createImageIcon to hand back the same icon object for the same path.
        assertSame(UISupport.createImageIcon("/teststeps.gif"), onEdt(() -> rowIcon(unknown)));
        assertSame(UISupport.createImageIcon("/rest_api.png"), ModelItemIconFactory.getIcon(books));
        assertSame(ModelItemIconFactory.getIcon(books), onEdt(() -> rowIcon(books)));
    }

    private WsdlInterface importCalculator() throws Exception {
        // The host is closed as soon as the import returns, so the import must have read
        // everything it needs by then.
        try (SoapTestHost host = new SoapTestHost(0)) {
            return (WsdlInterface) ImportApiAction.importApi(project, host.getWsdlUrl("calculator"), null)[0];
        }
    }

    private TreePath show(ModelItem item) {
        // Expanding and selecting the path makes sure the row is visible and has bounds.
        TreePath path = model.getPath(model.getTreeNode(item));
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        return path;
    }

    private Object rowIcon(ModelItem item) {
        TreePath path = show(item);
        // The row is rendered as unselected, collapsed, unfocused and a leaf, and the icon is read
        // from the JLabel the renderer returns.
        return ((javax.swing.JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(),
                false, false, true, tree.getRowForPath(path), false)).getIcon();
    }

    /**
     * Clicks the "+" of the item's row and gives the flyout it opened.
     */
    private PopupMenu openFlyout(ModelItem item) {
        Rectangle row = tree.getPathBounds(show(item));
        Rectangle visible = tree.getVisibleRect();
        // Clicks 10 pixels inside the visible right edge on the row's vertical middle, where the
        // "+" sits, even when the tree is scrolled.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, visible.x + visible.width - 10,
                row.y + row.height / 2, 1, false, MouseEvent.BUTTON1));
        // Of the showing popups, the last one in window order is taken as the one just opened;
        // orElseThrow fails when none opened.
        return (PopupMenu) Arrays.stream(Window.getWindows()).filter(w -> w instanceof PopupMenu && w.isShowing())
                .reduce((first, last) -> last).orElseThrow();
    }

    @SafeVarargs
    private void press(ModelItem item, String text, Consumer<JDialog>... answers) throws Exception {
        clickIn(onEdt(() -> openFlyout(item)), text, answers);
    }

    /**
     * Closes the flyout, as the dialog a button opens takes its focus, and clicks the button.
     */
    @SafeVarargs
    private static void clickIn(PopupMenu flyout, String text, Consumer<JDialog>... answers) throws Exception {
        onEdt(() -> {
            // The flyout is disposed first because the dialog its button opens takes the focus;
            // the button can still be clicked afterwards.
            flyout.dispose();
            return null;
        });
        // Answers are queued before the click so they are ready when the dialog opens.
        CompletableFuture<Void> answered = answer(answers);
        onEdt(() -> {
            button(flyout, text).doClick();
            return null;
        });
        // Waits at most 10 seconds for the answers to be used, failing otherwise.
        answered.get(10, TimeUnit.SECONDS);
    }

    private static List<String> stepButtons(AddTestStepPopupMenu flyout) {
        List<String> shown = new ArrayList<>();
        collect(flyout.getContentPanel(), shown);
        // These two buttons aren't step types, so they are left out of the count.
        shown.removeAll(List.of("Security Test", "Load Test"));
        return shown;
    }

    private static void collect(java.awt.Container container, List<String> shown) {
        for (Component c : container.getComponents()) {
            // Hidden components and everything inside them are skipped, so buttons removed by the
            // filter don't count.
            if (!c.isVisible()) {
                continue;
            }
            // Buttons are collected without looking inside them; any other container is searched
            // recursively.
            if (c instanceof Button b) {
                shown.add(b.getText());
            } else if (c instanceof java.awt.Container child) {
                collect(child, shown);
            }
        }
    }

    private static List<String> names(List<? extends ModelItem> items) {
        return items.stream().map(ModelItem::getName).toList();
    }
}
