/*
 * Drives the navigator tree of a real main window against a saved project with two functional
 * suites, three test cases, one groovy step and one security test. Setup points user.home at a
 * temp folder, initializes the environment, builds and saves the project, then reopens it in a new
 * main window on the event thread. Teardown undoes those steps in reverse and restores the home
 * property. Tests touch Swing only through onEdt or invokeAndWait. Dialog answers are started
 * before the action that opens a dialog, and each test then waits on the returned future, so a
 * dialog that never appears fails after ten seconds instead of hanging.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestStepRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.desktop.TabbedDesktop;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Main;
import com.welvitro.ready.core.MainWindow;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.answer;
import static com.eviware.soapui.DialogAnswers.choose;
import static com.eviware.soapui.DialogAnswers.click;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Each test method fails after 60 seconds, which also bounds a modal dialog that no answer closes.
 */
@Timeout(60)
class NavigatorTest {
    @TempDir
    Path home;

    /**
     * Saved so teardown can put user.home back for later tests in the same JVM.
     */
    private String oldHome;
    private MainWindow window;
    private WsdlProject project;
    private SoapUITreeModel model;
    private JTree tree;

    @BeforeEach
    void openProjectWithTwoSuites() throws Exception {
        oldHome = System.getProperty("user.home");
        // The property is swapped before init, so the environment's settings are read and written
        // under the temp folder.
        System.setProperty("user.home", home.toString());
        ApplicationEnvironment.init();
        WsdlProject source = new WorkspaceImpl().createProject("Shop");
        WsdlTestSuite orders = source.addNewTestSuite("Orders");
        WsdlTestCase placeOrder = orders.addNewTestCase("Place order");
        orders.addNewTestCase("Cancel order");
        source.addNewTestSuite("Payments").addNewTestCase("Pay by card");
        // The step comes from the groovy factory in the registry and is added to Place order, so
        // it appears as the row "Check total" under that case.
        placeOrder.addTestStep(WsdlTestStepRegistry.getInstance().getFactory("groovy").createNewTestStep(placeOrder, "Check total"));
        // The security test belongs to Place order but is expected under the project's separate
        // Security Tests node, after all functional rows.
        placeOrder.addNewSecurityTest("Order injection");
        File file = home.resolve("shop-project.xml").toFile();
        source.saveIn(file);
        // The window is created and the project opened on the event thread, so the tree is built
        // from the reloaded file, not from the in-memory source project.
        SwingUtilities.invokeAndWait(() -> {
            window = Main.createMainWindow();
            window.setVisible(true);
            project = (WsdlProject) window.openProject(file);
            tree = window.getNavigatorTree();
            model = (SoapUITreeModel) tree.getModel();
        });
    }

    @AfterEach
    void closeProject() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Panels tied to the project are closed before the project leaves the workspace. Then
            // the window exits, and the main frame held by UISupport is cleared.
            ApplicationEnvironment.getDesktop().closeDependantPanels(project);
            ApplicationEnvironment.getWorkspace().closeProject(project);
            window.exit();
            UISupport.setMainFrame(null);
        });
        // Shutdown runs only after the window is gone and outside the event thread call.
        ApplicationEnvironment.shutdown();
        System.setProperty("user.home", oldHome);
    }

    @Test
    void navigatorShowsSuitesCasesStepsAndSecurityTests() throws Exception {
        // The rows are in depth-first order because expandAllRows opens every row. Functional
        // content sits under "Functional Tests" and the security test under "Security Tests",
        // which comes last.
        assertEquals(List.of("Projects", "Shop", "Functional Tests", "Orders", "Place order", "Check total", "Cancel order",
                "Payments", "Pay by card", "Security Tests", "Order injection"), onEdt(this::expandAllRows));
    }

    @Test
    void quickAddOfSecurityTestsNodeAddsTheTestUnderIt() throws Exception {
        // The node is looked up once and reused later to read the child that was added.
        SoapUITreeNode securityTests = model.getTreeNode(project.getSecurityTestsModelItem());
        // Two dialogs are expected in order: the first picks "Pay by card" as the owning test
        // case, and the second names the test and confirms it.
        CompletableFuture<Void> answered = answer(choose("Pay by card"), type("Card tampering", "OK"));
        onEdt(() -> {
            expandAllRows();
            int row = tree.getRowForPath(model.getPath(securityTests));
            tree.setSelectionRow(row);
            Rectangle rowBounds = tree.getRowBounds(row);
            Rectangle visible = tree.getVisibleRect();
            // A synthetic single left click is dispatched straight to the tree, so no real mouse
            // or focus is needed. It lands 10 pixels inside the right edge of the visible area, at
            // the vertical middle of the Security Tests row, where the test expects the node's
            // quick-add target.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    visible.x + visible.width - 10, rowBounds.y + rowBounds.height / 2, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // Returns once both dialogs have been answered, or fails after ten seconds.
        answered.get(10, TimeUnit.SECONDS);

        List<String> rows = onEdt(this::rows);
        // Only the last three rows are compared; the new test follows "Order injection" under
        // Security Tests.
        assertEquals(List.of("Security Tests", "Order injection", "Card tampering"), rows.subList(rows.size() - 3, rows.size()));
        // Child index 1 is the added test. Checking its owning test case proves the choice made in
        // the first dialog.
        SecurityTest added = (SecurityTest) securityTests.getChildNode(1).getModelItem();
        assertEquals("Pay by card", added.getTestCase().getName());
    }

    @Test
    void menuActionsAddRenameAndDeleteAndTheDesktopFollows() throws Exception {
        WsdlTestSuite orders = project.getTestSuiteList().get(0);
        WsdlTestCase placeOrder = orders.getTestCaseList().get(0);
        SecurityTest orderInjection = placeOrder.getSecurityTestList().get(0);
        TabbedDesktop desktop = ApplicationEnvironment.getDesktop();
        JTabbedPane tabs = (JTabbedPane) desktop.getDesktopComponent();
        onEdt(() -> {
            // Selecting the security test first and the suite second leaves both with desktop
            // panels. The tab title check below confirms the last selection is the one shown.
            tree.setSelectionPath(model.getPath(model.getTreeNode(orderInjection)));
            tree.setSelectionPath(model.getPath(model.getTreeNode(orders)));
            return null;
        });
        assertEquals("Orders", tabs.getTitleAt(tabs.getSelectedIndex()));

        // Confirming with OK keeps the default name, which the child list later shows as "TestCase
        // 1".
        runMenuItem(orders, "New TestCase", click("OK"));
        runMenuItem(orders, "Rename", type("Billing", "OK"));
        // The selected tab's title follows the rename of the suite.
        assertEquals("Billing", tabs.getTitleAt(tabs.getSelectedIndex()));
        assertEquals(List.of("Place order", "Cancel order", "TestCase 1"), names(model.getTreeNode(orders)));
        // The suite node's own label changes, while its child order is unchanged.
        assertEquals("Billing", model.getTreeNode(orders).toString());

        // Deleting the case also removes its security test from the Security Tests node and closes
        // that test's panel, which was opened by the selection above.
        runMenuItem(placeOrder, "Delete", click("Yes"));
        assertEquals(List.of("Cancel order", "TestCase 1"), names(model.getTreeNode(orders)));
        assertEquals(List.of(), names(model.getTreeNode(project.getSecurityTestsModelItem())));
        assertNull(desktop.getDesktopPanel(orderInjection));

        // A security test is added straight on the model to the first remaining case. Deleting the
        // whole suite must then remove this nested test as well.
        orders.getTestCaseList().get(0).addNewSecurityTest("Cancel twice");
        runMenuItem(orders, "Delete", click("Yes"));
        // The project node keeps its two group nodes even after a whole suite is gone.
        assertEquals(List.of("Functional Tests", "Security Tests"), names(model.getTreeNode(project)));
        assertEquals(List.of("Payments"), names(model.getTreeNode(project.getFunctionalModelItem())));
        assertEquals(List.of(), names(model.getTreeNode(project.getSecurityTestsModelItem())));
        assertNull(desktop.getDesktopPanel(orders));
    }

    /**
     * The answer is started first because doClick on an action that opens a modal dialog does not
     * return on the event thread until the dialog closes. The popup is built from the node's
     * actions but never shown. Only its top-level components are searched, so an item inside a
     * submenu is not found and raises the AssertionError.
     */
    private void runMenuItem(ModelItem modelItem, String text, Consumer<JDialog> answer) throws Exception {
        CompletableFuture<Void> answered = answer(answer);
        onEdt(() -> {
            JPopupMenu popup = ActionListBuilder.buildPopup(model.getTreeNode(modelItem).getActions());
            for (Component item : popup.getComponents()) {
                if (item instanceof JMenuItem menuItem && text.equals(menuItem.getText())) {
                    menuItem.doClick();
                    return null;
                }
            }
            throw new AssertionError("No menu item " + text);
        });
        answered.get(10, TimeUnit.SECONDS);
    }

    /**
     * getRowCount is re-read on every pass, and expanding a row inserts its children right after
     * it. One forward pass therefore reaches and opens every nested row.
     */
    private List<String> expandAllRows() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        return rows();
    }

    /**
     * Lists the label of every visible row from top to bottom, taken from toString of the last
     * path component.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
        }
        return rows;
    }

    /**
     * Lists only direct children, by their toString labels, whether or not they are expanded in
     * the tree.
     */
    private static List<String> names(SoapUITreeNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildNode(i).toString());
        }
        return names;
    }
}
