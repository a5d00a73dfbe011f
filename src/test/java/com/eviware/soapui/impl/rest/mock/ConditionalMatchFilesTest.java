/*
 * Tests the "Load from files" action of a REST mock dispatcher, which turns request and response
 * files into conditional matches and mock responses. Files are written under the test home, and
 * chooser and result dialogs are answered through ask and answer handlers registered before the
 * click that opens them. The request file refund-req.txt pairs with refund-rsp1.json into a match
 * and response named "refund". A response file without a request becomes only a response, and an
 * unparsable request is listed in an Error dialog. Expansion settings are switched on first, so
 * response values taken from the request become expressions that the running mock resolves per
 * request.
 */
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.welvitro.ready.core.ApplicationEnvironment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import static com.eviware.soapui.ComponentFinder.button;
import static com.eviware.soapui.ComponentFinder.find;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.answer;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.ask;
import static com.eviware.x.impl.swing.ThemedSwingDialogsTest.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test method fails after 60 seconds, so an unanswered dialog cannot block the run.
 */
@Timeout(60)
class ConditionalMatchFilesTest extends VirtTestBase {

    /**
     * Selects several files at once and approves the chooser.
     */
    static Consumer<JDialog> choose(File... files) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        };
    }

    private static AbstractButton loadFromFiles(RestMockAction action) {
        // Asks the dispatcher for its editor component on each call and finds the button by its
        // visible text.
        return find(action.getDispatcher().getEditorComponent(), AbstractButton.class, b -> "Load from files".equals(b.getText()));
    }

    private File write(String name, String content) throws Exception {
        // Writes the text under the test home and returns the file for the chooser.
        return Files.writeString(home.resolve(name), content).toFile();
    }

    @Test
    void loadedRequestAndResponseFilesBecomeMatchesWhoseResponsesEchoTheRequest() throws Exception {
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_PROPERTY_EXPANSION, true);
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, true);
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.ENABLE_NUMERIC_VALUES_FOR_PROPERTY_EXPANSION, true);
        int port = freePort();
        RestMockService shop = openExampleProject(port, freePort()).getRestMockServiceList().get(0);
        RestMockAction orders = shop.getMockOperationList().get(0);
        File request = write("refund-req.txt", """
                POST /shop/orders HTTP/1.1
                X-Kind: refund

                {"refund": 12, "reason": "late", "date": "01-02-2024", "coupon": null}""");
        File response = write("refund-rsp1.json", """
                HTTP/1.1 202 Accepted

                {"refunded": 12, "note": "late", "due": "04-02-2024", "coupon": null}""");
        File orphan = write("audit-rsp.json", "{\"audit\": true}");
        File broken = write("broken-req.txt", "POST / HTTP/1.1\nno header line\n\nnot json");

        // Cancelling the chooser must add nothing; the count of 3 matches later is the two
        // original ones plus "refund".
        ask("Select Conditional Match files", dialog -> find(dialog, JFileChooser.class).cancelSelection(), () -> {
            loadFromFiles(orders).doClick();
            return null;
        });
        StringBuilder problems = new StringBuilder();
        // The Error dialog's label lists the files that failed as an HTML ordered list; the one
        // mentioning "broken" is kept for the check.
        CompletableFuture<Void> problemsShown = answer("Error", dialog -> {
            problems.append(find(dialog, JLabel.class, label -> String.valueOf(label.getText()).contains("broken")).getText());
            button(dialog, "OK").doClick();
        });
        CompletableFuture<Void> statisticsShown = answer("Load from files", click("OK"));
        ask("Select Conditional Match files", choose(request, response, orphan, broken), () -> {
            loadFromFiles(orders).doClick();
            return null;
        });
        problemsShown.get(5, TimeUnit.SECONDS);
        statisticsShown.get(5, TimeUnit.SECONDS);
        assertTrue(problems.toString().contains("<li>broken-req.txt</li></ol>"), problems.toString());

        RESTMockActionConfig config = orders.getConfig();
        assertEquals("refund", config.getConditionalMatchArray(2).getName());
        assertEquals("refund", config.getConditionalMatchArray(2).getResponseName());
        // The orphan response adds no match, only a mock response named "audit".
        assertEquals(3, config.sizeOfConditionalMatchArray());
        // The request's date value becomes the response's date field, addressed by the JSON path
        // $['date'].
        assertEquals("$['date']", orders.getMockResponseByName("refund").getMagicDateField());
        assertTrue(orders.getMockResponseByName("audit") != null);

        String content = orders.getMockResponseByName("refund").getResponseContent();
        // refunded 12 equals the request's refund 12, so it becomes an expansion with Integer
        // fallback 12. The due date 04-02-2024 is 3 days after 01-02-2024 in dd-MM-yyyy, so it
        // becomes a 3D date delta.
        assertTrue(content.contains("\"${#MockRequest#$['refund'];?:#Integer#12}\"")
                && content.contains("\"${#MockRequest#requestDateDelta(dd-MM-yyyy, 3D)}\""), content);
        shop.start();
        String body = send("POST", "http://localhost:" + port + "/shop/orders",
                "{\"refund\": 12, \"reason\": \"late\", \"date\": \"01-02-2024\", \"coupon\": null}").body();
        // Whitespace is removed because the served layout may differ; the values must come back as
        // in the response file.
        assertEquals("{\"refunded\":12,\"note\":\"late\",\"due\":\"04-02-2024\",\"coupon\":null}", body.replaceAll("\\s", ""));
    }

    @Test
    void requestKeysWithADotOrASpaceAreExpandedAsWholeKeys() throws Exception {
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_PROPERTY_EXPANSION, true);
        ApplicationEnvironment.getSettings().setBoolean(VirtTransactionLogPrefs.CONDITIONAL_MATCH_DATES_PROPERTY_EXPANSION, true);
        RestMockAction orders = openExampleProject(freePort(), freePort()).getRestMockServiceList().get(0).getMockOperationList().get(0);
        File request = write("late-req.txt", """
                POST /shop/orders HTTP/1.1
                X-Kind: late

                {"order.date": "01-02-2024", "customer name": "Lou"}""");
        File response = write("late-rsp1.json", """
                HTTP/1.1 200 OK

                {"due": "04-02-2024", "name": "Lou"}""");
        CompletableFuture<Void> statisticsShown = answer("Load from files", click("OK"));
        ask("Select Conditional Match files", choose(request, response), () -> {
            loadFromFiles(orders).doClick();
            return null;
        });
        statisticsShown.get(5, TimeUnit.SECONDS);

        // Keys with a dot or a space are quoted whole in bracket notation, so "order.date" is not
        // read as a nested path.
        assertEquals("$['order.date']", orders.getMockResponseByName("late").getMagicDateField());
        String content = orders.getMockResponseByName("late").getResponseContent();
        // The name Lou matches the request's "customer name", so it is expanded from that whole
        // key with String fallback Lou.
        assertTrue(content.contains("\"${#MockRequest#requestDateDelta(dd-MM-yyyy, 3D)}\"")
                && content.contains("\"${#MockRequest#$['customer name'];?:#String#Lou}\""), content);
    }
}
