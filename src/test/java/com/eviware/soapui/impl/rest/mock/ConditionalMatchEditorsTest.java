/*
 * Drives the Swing editors of a REST mock action's dispatcher: conditional matches, signatures and
 * responses. The tests check both the stored config and the HTTP status that the running mock
 * service returns after each change. startShop opens an example project on free ports, starts its
 * first mock service and builds the dispatcher's editor component on the event thread. Tests then
 * find sub-editors in that component, and tool buttons by their exact tooltip. press pairs each
 * triggering action with a handler for the dialog of the given title. answer registers a future
 * for a dialog that a later click will open, so the handler must exist before that click. status
 * posts a fixed order that differs only in quantity, so which match dispatched can be read from
 * the status code.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rest.panels.mock.RestMockResponseDesktopPanel;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.requesteditor.ConditionalMatchEditor;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.responseeditor.ConditionalMatchResponseEditor;
import com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch.signatureeditor.ConditionalMatchSignatureEditor;
import com.eviware.soapui.model.conditionalMatching.ConditionalMatchingNodeModel;
import com.eviware.soapui.model.conditionalMatching.Operator;
import com.eviware.soapui.ui.desktop.DesktopPanelFactory;
import com.eviware.soapui.ui.conditionalMatching.tree.ConditionalMatchingTreeTable;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.util.search.SearchField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.soapui.DialogAnswers.onEdt;
import static com.eviware.soapui.DialogAnswers.type;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.answer;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.ask;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test method fails after 90 seconds, so a dialog that never opens or is never answered
 * cannot block the run.
 */
@Timeout(90)
class ConditionalMatchEditorsTest extends VirtTestBase {
    /**
     * First mock operation of the started service; every test edits its matches, signatures or
     * responses.
     */
    private RestMockAction orders;
    /**
     * The operation's config, read directly by assertions to see what the editors stored.
     */
    private RESTMockActionConfig config;
    /**
     * The dispatcher's editor component, which holds the match, signature and response editors.
     */
    private JComponent panel;
    /**
     * Orders endpoint on the mock service's port; status and send post here.
     */
    private String url;

    @BeforeEach
    void startShop() throws Exception {
        // The first free port is the one the mock service listens on and the one the URL uses.
        int port = freePort();
        RestMockService shop = openExampleProject(port, freePort()).getRestMockServiceList().get(0);
        orders = shop.getMockOperationList().get(0);
        config = orders.getConfig();
        shop.start();
        url = "http://localhost:" + port + "/shop/orders";
        // Swing components are built on the event thread; invokeAndWait makes sure panel is set
        // before any test reads it.
        SwingUtilities.invokeAndWait(() -> panel = orders.getDispatcher().getEditorComponent());
    }

    private int status(int quantity) throws Exception {
        // For example, status(500) posts {"id": 1, "customer": "Ann", "quantity": 500} and returns
        // only the status code.
        return send("POST", url, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": " + quantity + "}").statusCode();
    }

    private static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private static AbstractButton tool(Container editor, String tooltip) {
        // Matches the tooltip exactly; calling equals on the wanted text keeps buttons without a
        // tooltip from throwing.
        return find(editor, AbstractButton.class, button -> tooltip.equals(button.getToolTipText()));
    }

    /**
     * ask takes a call that returns a value, so the Runnable is wrapped to return null.
     */
    private static void press(String title, Consumer<JDialog> answer, Runnable action) {
        ask(title, answer, () -> {
            action.run();
            return null;
        });
    }

    private static Consumer<JDialog> select(Object value, String buttonText) {
        return dialog -> {
            // The false argument selects the value without scrolling the list to it; the named
            // button then confirms.
            find(dialog, JList.class).setSelectedValue(value, false);
            button(dialog, buttonText).doClick();
        };
    }

    @Test
    void matchListCopiesMovesFiltersDeletesAndExportsWithDispatchFollowing() throws Exception {
        ConditionalMatchEditor matches = find(panel, ConditionalMatchEditor.class);
        JList<?> list = find(matches, JList.class);
        edt(() -> list.setSelectedIndex(0));
        // With match 0 selected, the copy is appended after the two existing matches, at index 2,
        // with " - Copy" added to the name.
        press("Copy Conditional Match", click("Save"), () -> tool(matches, "Copy the Conditional Match").doClick());
        assertEquals("Large quantity - Copy", config.getConditionalMatchArray(2).getName());
        config.getConditionalMatchArray(2).setResponseName("Rejected");
        // The copy is given the 400 response but sits last, so a quantity of 500 still hits the
        // original match first and gets 200.
        assertEquals(200, status(500));
        edt(() -> {
            list.setSelectedIndex(2);
            tool(matches, "Move to top").doClick();
        });
        // Moving the copy to the top makes it the first match, and the same order now gets 400;
        // dispatch goes by list order.
        assertEquals(400, status(500));
        edt(() -> tool(matches, "Move down").doClick());
        // "Move down" swaps the copy to index 1, behind the original, so 200 returns; "Move up"
        // and "Move to bottom" then leave it last again.
        assertEquals(200, status(500));
        edt(() -> tool(matches, "Move up").doClick());
        edt(() -> tool(matches, "Move to bottom").doClick());
        assertEquals(200, status(500));
        // The copy is still selected after the moves, so confirming the delete leaves the two
        // original matches.
        press("Delete Conditional Matches", click("Yes"), () -> tool(matches, "Delete the Conditional Match").doClick());
        assertEquals(2, config.sizeOfConditionalMatchArray());

        edt(() -> find(matches, SearchField.class).getTextField().setText("large"));
        // The search filter updates the list later, so the size is polled every 50 ms for up to 5
        // seconds before asserting.
        long deadline = System.currentTimeMillis() + 5000;
        while (list.getModel().getSize() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, list.getModel().getSize());
        edt(() -> find(matches, SearchField.class).clearSearchText());
        press("Load from Signature", select("No signature", "Load"),
                () -> find(matches, JButton.class, b -> b.getIcon() != null && b.getToolTipText() == null && b.getText().isEmpty()).doClick());
        assertEquals(0, list.getModel().getSize());
        edt(matches::clearFilters);
        assertEquals(2, list.getModel().getSize());

        File json = home.resolve("large.json").toFile();
        AtomicReference<String> shown = new AtomicReference<>();
        AtomicReference<CompletableFuture<Void>> saved = new AtomicReference<>();
        // Registered before any click, because the success dialog opens only after the second save
        // inside the export dialog.
        CompletableFuture<Void> reported = answer("Export successful", click("OK"));
        press("Export to JSON", dialog -> {
            shown.set(find(dialog, RSyntaxTextArea.class).getText());
            // The first target lies in a directory that does not exist. Saving there must bring up
            // an Error dialog and leave the export dialog open, which the join and isShowing check
            // confirm before the valid file is chosen.
            answer("Save conditional match", choose(home.resolve("missing/large.json").toFile()));
            CompletableFuture<Void> failureShown = answer("Error", click("OK"));
            button(dialog, "Save to file").doClick();
            failureShown.orTimeout(5, TimeUnit.SECONDS).join();
            assertTrue(dialog.isShowing());
            saved.set(answer("Save conditional match", choose(json)));
            button(dialog, "Save to file").doClick();
        }, () -> {
            list.setSelectedIndex(0);
            tool(matches, "Export to JSON").doClick();
        });
        saved.get().get(5, TimeUnit.SECONDS);
        reported.get(5, TimeUnit.SECONDS);
        assertTrue(shown.get().contains("\"quantity\" : 100"), shown.get());
        // The file must hold exactly the text the export dialog showed, including the quantity
        // condition of 100.
        assertEquals(shown.get(), Files.readString(json.toPath()));

        File folder = Files.createDirectory(home.resolve("exports")).toFile();
        CompletableFuture<Void> zipReported = answer("Export successful", click("OK"));
        press("Select destination directory", choose(folder), () -> {
            // With two matches selected, the export asks for a directory instead of showing one
            // JSON text.
            list.setSelectedIndices(new int[]{0, 1});
            tool(matches, "Export to JSON").doClick();
        });
        zipReported.get(5, TimeUnit.SECONDS);
        // The folder was just created, so its only file is the export; it is expected to be a zip
        // with one entry per match, named after the match and in list order.
        try (ZipFile zip = new ZipFile(folder.listFiles()[0])) {
            assertEquals(List.of("Large quantity.json", "No quantity.json"), zip.stream().map(entry -> entry.getName()).toList());
        }
    }

    private static ConditionalMatchingTreeTable body(JDialog dialog) {
        return find(dialog, ConditionalMatchingTreeTable.class);
    }

    private static void setValue(ConditionalMatchingTreeTable table, int row, String value) {
        // Column 3 holds the value node of a condition row. The node is changed and then passed
        // back through setValueAt, so the table handles it as an edit and not only as a silent
        // change to the node.
        ConditionalMatchingNodeModel node = (ConditionalMatchingNodeModel) table.getValueAt(row, 3);
        node.setValidValue(value);
        table.setValueAt(node, row, 3);
    }

    private static JButton responsePicker(JDialog dialog) {
        // The response picker is the button with empty text whose parent also holds the "Response:
        // " label.
        return find(dialog, JButton.class, b -> b.getText().isEmpty() && find(b.getParent(), JLabel.class,
                label -> "Response: ".equals(label.getText())) != null);
    }

    @Test
    void matchAndSignatureEditorsValidateSaveAndDispatchFollowsEachChange() throws Exception {
        // Switched on before any editor opens; the signature steps below set and read a default
        // response for each signature.
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.DEFAULT_RESPONSE_PER_SIGNATURE, true);
        ConditionalMatchEditor matches = find(panel, ConditionalMatchEditor.class);
        edt(() -> find(matches, JList.class).setSelectedIndex(0));
        AtomicReference<Boolean> savable = new AtomicReference<>();
        press("Conditional Match Editor", dialog -> {
            // "lots" is not a valid value for the quantity row, so Save must be disabled, which
            // savable records. Setting "1000" and saving raises the threshold from 100.
            setValue(body(dialog), 2, "lots");
            savable.set(button(dialog, "Save").isEnabled());
            setValue(body(dialog), 2, "1000");
            button(dialog, "Save").doClick();
        }, () -> tool(matches, "Edit the Conditional Match").doClick());
        assertFalse(savable.get());
        // With the threshold at 1000, quantity 500 no longer matches and gets 201, while 2000
        // still does and gets 200.
        assertEquals(201, status(500));
        assertEquals(200, status(2000));

        // Registered first because the signature list dialog opens from inside the editor dialog.
        CompletableFuture<Void> loaded = answer("Load from Signature", select("Order", "Load"));
        press("Conditional Match Editor", dialog -> {
            button(dialog, "Load from signature").doClick();
            button(dialog, "Add parameter").doClick();
            button(dialog, "Add parameter").doClick();
            // After loading signature "Order", two empty added parameters keep Save disabled;
            // Cancel discards the whole edit.
            savable.set(button(dialog, "Save").isEnabled());
            button(dialog, "Cancel").doClick();
        }, () -> tool(matches, "Edit the Conditional Match").doClick());
        loaded.get(5, TimeUnit.SECONDS);
        assertFalse(savable.get());

        // Cancelling the editor for an empty match adds nothing, so the match saved from signature
        // 0 lands at index 2 as "New Match".
        press("Conditional Match Editor", click("Cancel"), () -> matches.getConditionalMatchAddListener().onEmptyMatchAdded());
        press("Conditional Match Editor", click("Save"),
                () -> matches.getConditionalMatchAddListener().onMatchFromSignatureAdded(config.getSignatureArray(0)));
        assertEquals("New Match", config.getConditionalMatchArray(2).getName());

        ConditionalMatchSignatureEditor signatures = find(panel, ConditionalMatchSignatureEditor.class);
        edt(() -> find(signatures, JList.class).setSelectedIndex(0));
        // Cancelling the response picker keeps the signature's default response, so quantity 5
        // still gets 201 after Save.
        CompletableFuture<Void> cancelled = answer("Select Response", click("Cancel"));
        press("Signature Editor", dialog -> {
            responsePicker(dialog).doClick();
            button(dialog, "Save").doClick();
        }, () -> tool(signatures, "Edit the signature").doClick());
        cancelled.get(5, TimeUnit.SECONDS);
        assertEquals("Order accepted", config.getSignatureArray(0).getDefaultResponse());
        assertEquals(201, status(5));
        // Choosing the third response makes the signature answer quantity 5 with 400.
        CompletableFuture<Void> picked = answer("Select Response", select(config.getResponseArray(2), "Ok"));
        press("Signature Editor", dialog -> {
            responsePicker(dialog).doClick();
            button(dialog, "Save").doClick();
        }, () -> tool(signatures, "Edit the signature").doClick());
        picked.get(5, TimeUnit.SECONDS);
        assertEquals(400, status(5));

        // A new signature with the second response catches the empty body {} and gives 200.
        // Deleting it, at index 1, sends {} back to 201.
        CompletableFuture<Void> emptyPicked = answer("Select Response", select(config.getResponseArray(1), "Ok"));
        press("Signature Editor", dialog -> {
            responsePicker(dialog).doClick();
            button(dialog, "Save").doClick();
        }, () -> tool(signatures, "Add a signature").doClick());
        emptyPicked.get(5, TimeUnit.SECONDS);
        assertEquals(200, send("POST", url, "{}").statusCode());
        edt(() -> find(signatures, JList.class).setSelectedIndex(1));
        press("Delete Signature", click("Yes"), () -> tool(signatures, "Delete the signature").doClick());
        assertEquals(201, send("POST", url, "{}").statusCode());

        ConditionalMatchResponseEditor responses = find(panel, ConditionalMatchResponseEditor.class);
        JList<?> responseList = find(responses, JList.class);
        edt(() -> responseList.setSelectedIndex(2));
        // Deleting the third response only brings up an Error dialog; the count below shows the
        // response stays.
        press("Error", click("OK"), () -> tool(responses, "Delete the response").doClick());
        // The clone is named "Copy of Rejected" and moved to the top. Deleting it takes the count
        // back from 4 to 3 and leaves the default response unchanged.
        press("Clone", click("OK"), () -> tool(responses, "Copy the response").doClick());
        edt(() -> tool(responses, "Move to top").doClick());
        assertEquals("Copy of Rejected", orders.getMockResponseAt(0).getName());
        press("Delete Response", click("Yes"), () -> tool(responses, "Delete the response").doClick());
        assertEquals(3, orders.getMockResponses().size());
        assertEquals("Order accepted", orders.getDefaultResponse());
    }

    private static RestMockResponseDesktopPanel open(RestMockResponse response) throws Exception {
        // onEdt builds the desktop panel on the event thread and returns it to the test thread.
        return onEdt(() -> (RestMockResponseDesktopPanel) DesktopPanelFactory.createDesktopPanel(response));
    }

    @Test
    void movingAResponseUpKeepsEachResponseOnItsOwnContent() throws Exception {
        RestMockResponse accepted = orders.getMockResponseAt(0);
        RSyntaxTextArea acceptedContent = find(open(accepted), RSyntaxTextArea.class);
        ConditionalMatchResponseEditor responses = find(panel, ConditionalMatchResponseEditor.class);
        edt(() -> {
            find(responses, JList.class).setSelectedIndex(1);
            tool(responses, "Move up").doClick();
            // The panel for the first response stays open while that response moves to index 1,
            // and text is then typed into that panel.
            acceptedContent.insert(" ", 0);
        });
        // Dispatch still returns the "review" content for a large order, and the config lists
        // "Large order" first.
        assertTrue(send("POST", url, "{\"id\": 1, \"customer\": \"Ann\", \"quantity\": 500}").body().contains("review"));
        assertEquals("Large order", config.getResponseArray(0).getName());
        // The same response object moved, and the typed space went into its own content, not into
        // whatever now sits at index 0.
        assertSame(accepted, orders.getMockResponseAt(1));
        assertTrue(accepted.getResponseContent().startsWith(" {"));
    }

    @Test
    void anOpenResponseShowsWhatEditResponseChanged() throws Exception {
        RestMockResponseDesktopPanel tab = open(orders.getMockResponseAt(0));
        ConditionalMatchResponseEditor responses = find(panel, ConditionalMatchResponseEditor.class);
        edt(() -> find(responses, JList.class).setSelectedIndex(0));
        press("Edit Response", dialog -> {
            // The dialog changes both the content and the HTTP status of the first response, which
            // already has an open panel.
            find(dialog, RSyntaxTextArea.class).setText("{}");
            find(dialog, JTextField.class, field -> "HTTP Status".equals(field.getName())).setText("202");
            button(dialog, "OK").doClick();
        }, () -> tool(responses, "Edit the response").doClick());
        edt(() -> find(tab, RSyntaxTextArea.class).append(" "));
        // The open tab shows the dialog's content, since appending a space there yields "{} ".
        assertEquals("{} ", orders.getMockResponseAt(0).getResponseContent());
        assertEquals("202", find(tab, JTextField.class, field -> "HTTP Status".equals(field.getName())).getText());
    }

    private static void typeOpen(ConditionalMatchingTreeTable table, int row, String value) {
        // Starts editing the value cell and types into its text field without stopping the edit,
        // so the value exists only in the open editor when Save is clicked.
        table.editCellAt(row, 3);
        find((Container) table.getEditorComponent(), JTextField.class).setText(value);
    }

    @Test
    void saveStoresTheConditionAndValueStillBeingEditedInMatchAndSignatureMode() throws Exception {
        ConditionalMatchEditor matches = find(panel, ConditionalMatchEditor.class);
        edt(() -> find(matches, JList.class).setSelectedIndex(0));
        press("Conditional Match Editor", dialog -> {
            // The operator is chosen in the open combo editor of row 2; Save must commit it, as
            // the stored LESS_THAN shows.
            body(dialog).editCellAt(2, 2);
            ((JComboBox<?>) body(dialog).getEditorComponent()).setSelectedItem(Operator.LESS_THAN);
            button(dialog, "Save").doClick();
        }, () -> tool(matches, "Edit the Conditional Match").doClick());
        assertEquals("LESS_THAN", config.getConditionalMatchArray(0).getBody().getChildArray(2).getOperator().toString());

        ConditionalMatchSignatureEditor signatures = find(panel, ConditionalMatchSignatureEditor.class);
        edt(() -> find(signatures, JList.class).setSelectedIndex(0));
        // Saving an edited signature asks for a name; "Save as new" stores it as a second
        // signature, at index 1.
        CompletableFuture<Void> named = answer("Save Signature As", type("Sized", "Save as new"));
        press("Signature Editor", dialog -> {
            body(dialog).setValueAt(Operator.SIZE_OF, 2, 2);
            setValue(body(dialog), 2, "3");
            // "3" goes through the table, then "5" is left in an open editor; the stored "5" shows
            // that Save takes the value still being edited.
            typeOpen(body(dialog), 2, "5");
            button(dialog, "Save").doClick();
        }, () -> tool(signatures, "Edit the signature").doClick());
        named.get(5, TimeUnit.SECONDS);
        assertEquals("5", config.getSignatureArray(1).getBodyItemArray(2).getValue());
    }

    @Test
    void signatureSaveFollowsAConditionSetBackToExists() throws Exception {
        ConditionalMatchSignatureEditor signatures = find(panel, ConditionalMatchSignatureEditor.class);
        edt(() -> find(signatures, JList.class).setSelectedIndex(0));
        AtomicReference<Boolean> wrong = new AtomicReference<>();
        AtomicReference<Boolean> corrected = new AtomicReference<>();
        press("Signature Editor", dialog -> {
            body(dialog).setValueAt(Operator.SIZE_OF, 2, 2);
            // "abc" is not valid for SIZE_OF, so Save is disabled. Switching the row back to
            // SIGNATURE_EXISTS must enable it again, so validation follows the current operator.
            setValue(body(dialog), 2, "abc");
            wrong.set(button(dialog, "Save").isEnabled());
            body(dialog).editCellAt(2, 2);
            ((JComboBox<?>) body(dialog).getEditorComponent()).setSelectedItem(Operator.SIGNATURE_EXISTS);
            corrected.set(button(dialog, "Save").isEnabled());
            button(dialog, "Cancel").doClick();
        }, () -> tool(signatures, "Edit the signature").doClick());
        assertFalse(wrong.get());
        assertTrue(corrected.get());
    }

    @Test
    void loadFromApisMakesAMatchOfTheChosenRequest() throws Exception {
        WsdlProject project = orders.getProject();
        // Adds a REST API with one POST request whose body is Zoe's order, for the API tree in the
        // load dialog to offer.
        RestServiceEx api = project.addNewInterface(c -> new RestServiceEx(project, AbstractRestService.createConfig(c, "Shop API")));
        RestRequest request = api.addNewResource("Orders", "/orders").addNewMethod("createOrder", "POST").addNewRequest("Zoe's order");
        String body = "{\"id\": 5, \"customer\": \"Zoe\", \"quantity\": 50}";
        request.setRequestContent(body);
        // The panel is shown in a visible frame, and the frame is searched for the "Load from
        // APIs" button after a match is added.
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return f;
        });
        ConditionalMatchEditor matches = find(panel, ConditionalMatchEditor.class);
        AtomicReference<Boolean> enabledWithoutRequest = new AtomicReference<>();
        press("Configure Request for Smart Assertion", dialog -> {
            find(dialog, JTextField.class).setText("Zoe");
            // Add request must stay disabled until a request is chosen; the last tree row is taken
            // as that request.
            enabledWithoutRequest.set(button(dialog, "Add request").isEnabled());
            JTree tree = find(dialog, JTree.class);
            tree.setSelectionRow(tree.getRowCount() - 1);
            button(dialog, "Add request").doClick();
        }, () -> {
            tool(matches, "Add a Conditional Match").doClick();
            button(frame, "Load from APIs").doClick();
        });
        frame.dispose();
        assertFalse(enabledWithoutRequest.get());
        assertEquals("Zoe's order", config.getConditionalMatchArray(2).getName());
        config.getConditionalMatchArray(2).setResponseName("Rejected");
        edt(() -> {
            find(matches, JList.class).setSelectedIndex(2);
            tool(matches, "Move to top").doClick();
        });
        // The match made from the request is moved first and given the 400 response. Zoe's exact
        // body gets 400, while quantity 51 with other values falls through to 201.
        assertEquals(400, send("POST", url, body).statusCode());
        assertEquals(201, status(51));
    }

    static Consumer<JDialog> choose(File file) {
        // Selects one file and approves the chooser, as if the user had pressed its approve
        // button.
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }
}
