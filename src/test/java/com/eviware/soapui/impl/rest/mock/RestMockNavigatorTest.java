/*
 * Exercises the navigator tree built over the workspace, and the desktop panels of a REST mock
 * service, action and response. Helpers turn a node's children and context menu into lists of
 * names, and find a menu action by name so the test can call it directly while answering the
 * resulting dialog. The first test adds, clones, deletes and renames responses, then sends
 * requests to show that dispatch and the default response follow the renames. The second test
 * starts and stops the service from its panel, switches the dispatch style and edits a response
 * status.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.impl.rest.panels.mock.RestMockActionDesktopPanel;
import com.eviware.soapui.impl.rest.panels.mock.RestMockResponseDesktopPanel;
import com.eviware.soapui.impl.rest.panels.mock.RestMockServiceDesktopPanel;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor.ConditionalMatchEditor;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.ui.desktop.DesktopPanelFactory;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.answer;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.ask;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.click;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class RestMockNavigatorTest extends VirtTestBase {

    /**
     * Children are named by their toString, in tree order.
     */
    private static List<String> names(SoapUITreeNode node) {
        return IntStream.range(0, node.getChildCount()).mapToObj(i -> node.getChildNode(i).toString()).toList();
    }

    /**
     * A null entry in the action list is a separator and is shown as "-", so menus can be compared
     * as plain lists.
     */
    private static List<String> menu(SoapUITreeNode node) {
        ActionList actions = node.getActions();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            names.add(action == null ? "-" : (String) action.getValue(Action.NAME));
        }
        return names;
    }

    /**
     * Skips separators and takes the first action whose name matches; orElseThrow fails the test
     * when the menu lacks it.
     */
    private static Action menuItem(SoapUITreeNode node, String name) {
        ActionList actions = node.getActions();
        return IntStream.range(0, actions.getActionCount()).mapToObj(actions::getActionAt)
                .filter(action -> action != null && name.equals(action.getValue(Action.NAME))).findFirst().orElseThrow();
    }

    @Test
    void navigatorMenusAddCloneRenameAndDeleteResponsesAndDispatchFollowsARename() throws Exception {
        int port = freePort();
        openExampleProject(port, freePort());
        // The root's first child is the only opened project, the shop service is its second child,
        // and the orders action is the service's first.
        SoapUITreeModel treeModel = new SoapUITreeModel(workspace);
        SoapUITreeNode projectNode = treeModel.getRoot().getChildNode(0);
        assertEquals(List.of("Functional Tests", "Shop", "Live API", "Security Tests"), names(projectNode));
        SoapUITreeNode shopNode = projectNode.getChildNode(1);
        SoapUITreeNode ordersNode = shopNode.getChildNode(0);
        assertEquals(List.of("Start", "Stop", "-", "Rename", "Delete"), menu(shopNode));
        assertEquals(List.of("New Response", "-", "Rename", "Delete"), menu(ordersNode));
        assertEquals(List.of("Edit Response", "Rename", "Delete", "Clone"), menu(ordersNode.getChildNode(0)));

        // The new response "Created" is appended at index 3, and its clone, named "Copy", at index
        // 4.
        ask("New Response", type("Created", "OK"), () -> {
            menuItem(ordersNode, "New Response").actionPerformed(null);
            return null;
        });
        ask("Clone", type("Copy", "OK"), () -> {
            menuItem(ordersNode.getChildNode(3), "Clone").actionPerformed(null);
            return null;
        });
        assertEquals(List.of("Order accepted", "Large order", "Rejected", "Created", "Copy"), names(ordersNode));
        // Deleting "Large order" shows an error and, as the list below shows, removes nothing.
        ask("Error", click("OK"), () -> {
            menuItem(ordersNode.getChildNode(1), "Delete").actionPerformed(null);
            return null;
        });
        // Deleting the clone asks for confirmation and goes ahead on Yes.
        ask("Delete", click("Yes"), () -> {
            menuItem(ordersNode.getChildNode(4), "Delete").actionPerformed(null);
            return null;
        });
        assertEquals(List.of("Order accepted", "Large order", "Rejected", "Created"), names(ordersNode));

        RestMockService shop = project.getRestMockServiceList().get(0);
        shop.start();
        String orders = "http://localhost:" + port + "/shop/orders";
        // A large order is answered before the renames, so the identical call later shows that
        // dispatch still finds the renamed response.
        assertEquals(200, send("POST", orders, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": 500}").statusCode());
        ask("Rename", type("Huge order", "OK"), () -> {
            menuItem(ordersNode.getChildNode(1), "Rename").actionPerformed(null);
            return null;
        });
        // Renaming "Order accepted" to the existing "Rejected" must report a clash. The handler is
        // registered before the rename opens the dialog, and the future confirms the dialog
        // appeared.
        CompletableFuture<Void> clashReported = answer("Error", click("OK"));
        ask("Rename", type("Rejected", "OK"), () -> {
            menuItem(ordersNode.getChildNode(0), "Rename").actionPerformed(null);
            return null;
        });
        clashReported.get(5, TimeUnit.SECONDS);
        // The second rename succeeds, and the action's default response follows it to "Accepted".
        ask("Rename", type("Accepted", "OK"), () -> {
            menuItem(ordersNode.getChildNode(0), "Rename").actionPerformed(null);
            return null;
        });
        assertEquals("Accepted", shop.getMockOperationList().get(0).getDefaultResponse());
        // Per-signature default responses are enabled before the last two calls.
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE, true);

        assertEquals(200, send("POST", orders, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": 500}").statusCode());
        // Bob's small order gets 201, and after all the renames the nodes keep their positions
        // under their new names.
        assertEquals(201, send("POST", orders, "{\"id\": 2, \"customer\": \"Bob\", \"quantity\": 5}").statusCode());
        assertEquals(List.of("Accepted", "Huge order", "Rejected", "Created"), names(ordersNode));
    }

    @Test
    void panelsStartAndStopTheServiceSwitchDispatchAndEditResponses() throws Exception {
        // The ports given here are not used. The port typed into the panel below replaces the
        // shop's port, and the status call checks that the service listens there.
        openExampleProject(freePort(), freePort());
        RestMockService shop = project.getRestMockServiceList().get(0);
        RestMockAction orders = shop.getMockOperationList().get(0);
        int port = freePort();
        // Swing components are created and clicked on the event dispatch thread, and invokeAndWait
        // returns only once that work is done.
        SwingUtilities.invokeAndWait(() -> {
            RestMockServiceDesktopPanel panel = (RestMockServiceDesktopPanel) DesktopPanelFactory.createDesktopPanel(shop);
            find(panel, JTextField.class, field -> "Port".equals(field.getName())).setText(String.valueOf(port));
            button(panel, "Start").doClick();
        });
        assertTrue(shop.isRunning());
        assertEquals("up", send("GET", "http://localhost:" + port + "/shop/status", null).body());
        SwingUtilities.invokeAndWait(() -> {
            RestMockServiceDesktopPanel panel = (RestMockServiceDesktopPanel) DesktopPanelFactory.createDesktopPanel(shop);
            button(panel, "Stop").doClick();
        });
        assertFalse(shop.isRunning());

        SwingUtilities.invokeAndWait(() -> {
            RestMockActionDesktopPanel panel = (RestMockActionDesktopPanel) DesktopPanelFactory.createDesktopPanel(orders);
            assertNotNull(find(panel, ConditionalMatchEditor.class));
            // The dispatch combo is found by its seven entries, and choosing SEQUENCE removes the
            // conditional match editor from the panel.
            find(panel, JComboBox.class, combo -> combo.getItemCount() == 7).setSelectedItem("SEQUENCE");
            assertNull(find(panel, ConditionalMatchEditor.class));
            RestMockResponseDesktopPanel responsePanel = (RestMockResponseDesktopPanel) DesktopPanelFactory
                    .createDesktopPanel(orders.getMockResponseByName("Rejected"));
            // Editing the status field is expected to reach the response model, as the assertions
            // after this block check.
            find(responsePanel, JTextField.class, field -> "HTTP Status".equals(field.getName())).setText("418");
        });
        assertEquals("SEQUENCE", orders.getDispatchStyle());
        assertEquals(418, orders.getMockResponseByName("Rejected").getResponseHttpStatus());
    }
}
